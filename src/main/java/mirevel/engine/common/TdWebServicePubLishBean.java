/*
 * Describes one web service: its URL, its implementation class, and the host and port of the TDS
 * platform it forwards to. publish() binds a TdComWs instance to this bean and opens a JAX-WS
 * Endpoint at the URL. init() builds the console logger and a msgpack-rpc proxy for IAppCaller. A
 * call to TdComWs.callTrans goes to process(), which parses the XML or JSON request into a dom4j
 * tree and sends it to TDS. process() then reads the reply text from the WBSERVICENODE child,
 * parses it again and returns it as XML or JSON. init() must come before process(), which needs
 * both the logger and the proxy.
 */
package mirevel.engine.common;

import com.google.common.base.Function;
import com.google.common.collect.MapMaker;

import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.ws.Endpoint;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.json.XML;
import org.msgpack.rpc.Client;
import org.msgpack.rpc.config.ClientConfig;
import org.msgpack.rpc.config.TcpClientConfig;
import org.xml.sax.SAXException;

import mirevel.app.IAppCaller;
import mirevel.app.TranMsg;
import mirevel.log.ILog;
import mirevel.log.Loggers;
import mirevel.rpc.msgpack.MsgPackClient;

/**
 * 定义一个webservice服务
 */
public class TdWebServicePubLishBean {
	/**
	 * Matches TdWsPackXmlInterceptor's default dest, which stores the packed reply as this child's
	 * text.
	 */
	private String RETURNNODE = "WBSERVICENODE";
	private String url;
	private String wsclassname;
	private int port; //连接tds 的端口号
	private String host; //连接tds 的ip
	private IAppCaller caller = null;
	private int requestTimeout = 30;
	protected String log_level = "INFO";
	protected String appNam = null;
	protected String responseEncoding = "UTF-8";
	protected ILog logger = null;
	/**
	 * Each bean has its own counter, so request numbers start at 1 per bean.
	 */
	TdWebServiceCounter counter = new TdWebServiceCounter();
	private Endpoint endpoint;
	
	
	public Endpoint getEndpoint() {
		return endpoint;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getRequestTimeout() {
		return requestTimeout;
	}
	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
	public String getLog_level() {
		return log_level;
	}
	public void setLog_level(String log_level) {
		this.log_level = log_level;
	}
	public String getAppNam() {
		return appNam;
	}
	public void setAppNam(String appNam) {
		this.appNam = appNam;
	}
	public String getResponseEncoding() {
		return responseEncoding;
	}
	public void setResponseEncoding(String responseEncoding) {
		this.responseEncoding = responseEncoding;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getWsclassname() {
		return wsclassname;
	}
	public void setWsclassname(String wsclassname) {
		this.wsclassname = wsclassname;
	}
	
	/**
	 * Each call replaces the logger. If connecting fails, caller stays null and process() later
	 * throws IllegalStateException.
	 */
	public void init(){
		getLogger();
		logger.info("参数配置信息url:%s  wsclassname:%s  host:%s  port:%s  requestTimeout:%s  appNam:%s   ",url,wsclassname,host,port,requestTimeout,appNam);
		
		try {
			connect2TDS();
		} catch (Exception e) {
			logger.error(e, "连接tds 出错");
		}
		
	}
	
	/** 
	 * 发布service web
	 */
	public void publish() {
		try {
			Class<?> cls = Class.forName(wsclassname);
			Object obj = cls.newInstance();
			((TdComWs)obj).setBean(this);
			endpoint = Endpoint.publish(url, obj);
		} catch (Exception e) {
			getLogger().error(e, "发布webservice url:%s 失败",getUrl());
			e.printStackTrace();
		}
	}
	/**
	 * @param obj 业务处理实现类
	 */
	public void publish(Object obj) {
		try {
			((TdComWs)obj).setBean(this);
			endpoint = Endpoint.publish(url, obj);
		} catch (Exception e) {
			getLogger().error(e, "发布webservice url:%s 失败",getUrl());
		}
	}

	public void stopPublish(){
		if(endpoint != null)
			endpoint.stop();
	}
	
	/**
	 * Only UnknownHostException is wrapped; other exceptions propagate unchanged to init(), which
	 * logs them.
	 */
	private void connect2TDS() throws Exception {
		try {
			logger.info("正在尝试连接到服务器[%s][%d]", this.host, this.port);
			ClientConfig clientConfig = new TcpClientConfig();
			clientConfig.setRequestTimeout(this.requestTimeout);
			MsgPackClient pc = new MsgPackClient(new Client(this.host,this.port, clientConfig));	
			this.caller = pc.proxy(IAppCaller.class);
			logger.info("连接服务器[%s][%d]完成", this.host, this.port);
			return;
		} catch (UnknownHostException e) {
			throw new Exception(e);
		}
	}
	
	public String process(String code, String xml,String packetFormat) {
		long reqId = this.counter.getSqn("MirevelWs");
		Element etf = null;
		try {
			if(packetFormat.equalsIgnoreCase("XML")){
				// The check is case-insensitive, so "<Root>" passes. A fragment "<a>1</a>" is
				// wrapped to "<ROOT><a>1</a></ROOT>" before parsing.
				if(xml != null && xml.toLowerCase().indexOf("<root>") != -1)
					etf = parseXml(xml).getRootElement();
				else{
					xml = "<ROOT>" + xml + "</ROOT>";
					etf = parseXml(xml).getRootElement();	
				}	
			}else if(packetFormat.equalsIgnoreCase("JSON")){
				// {"a":1} becomes <ROOT><a>1</a></ROOT>.
				etf = parseXml(jsonToXml(xml)).getRootElement();
			}
		} catch (DocumentException e) {
			this.logger.error(e, "xmlToelement 生成ETF树失败!");
			throw new RuntimeException(e);
		}
		// %019d zero-pads the id; request 42 logs as 0000000000000000042.
		this.logger.info("交易编号为[%019d]的[%s]交易请求ETF树为[%s]",reqId, code, etf.asXML());
		
		TranMsg msg = new TranMsg(etf);
		// init() only logs a failed TDS connection, so caller may be null here.
		if (this.caller == null) {
			throw new IllegalStateException(String.format("TDS [%s][%d] not connected", host, port));
		}
		msg = this.caller.callTrans(this.appNam, code, this.log_level, msg);
		if (msg == null) {
			throw new NullPointerException("TDS平台返回数据为空?");
		}
		// The body is cast to Element. The reply XML sits as text inside RETURNNODE and is parsed
		// a second time. If that parse fails, the web service caller gets null.
		etf = (Element) msg.getBody();
		Element e = etf.element(RETURNNODE);
		try {
			e = parseXml(e.getText()).getRootElement();
		} catch (DocumentException ex) {
			this.logger.error(ex, "解析返回的数据出错");
			return null;
		}
		this.logger.info("交易编号为[%019d]返回的ETF树为[%s]",reqId, e.asXML());
		// For JSON, a reply root of <ROOT><a>1</a></ROOT> becomes {"ROOT":{"a":1}}.
		return packetFormat.equalsIgnoreCase("JSON") ? xmlToJson(e.asXML()) : e.asXML();
	}
	
	
	protected ILog getLogger() {
		logger = Loggers.consoleLogger("WEBSERVICE",log_level);
		return logger;
	}
	
	/**
	 * A new SAXReader is made per call. External entity and external DTD loading are turned off
	 * before reading, and a rejected feature surfaces as DocumentException.
	 */
	private static Document parseXml(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException ex) {
			throw new DocumentException(ex);
		}
		return reader.read(new StringReader(text));
	}
	
	
	
	/**
	 * The computing map creates an AtomicLong(1) the first time a key is read. getSqn returns the
	 * current value and then increments it, so the first id is 1. reset returns the next unused
	 * value and sets the counter back to 1.
	 */
	public static class TdWebServiceCounter {

		private Map<String, AtomicLong> keys = new MapMaker().makeComputingMap(new Function<String, AtomicLong>() {
			@Override
			public AtomicLong apply(String from) {
				return new AtomicLong(1L);
			}
		});
		
		public long getSqn(String key) {
			return this.keys.get(key).getAndIncrement();
		}
		public long reset(String key) {
			return this.keys.get(key).getAndSet(1L);
		}
	}
	
	
	
	private String xmlToJson(String xml) {
		return XML.toJSONObject(xml).toString();
	}
	private String jsonToXml(String json) {
		return XML.toString(new JSONObject(json), "ROOT");
	}
}
