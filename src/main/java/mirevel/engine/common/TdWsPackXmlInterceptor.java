/*
 * Runs the wrapped target, serializes the top Xml element, and stores that text in the Etf child
 * named by dest. That child is where TdWebServicePubLishBean.process reads the reply.
 */
package mirevel.engine.common;

import java.util.concurrent.Callable;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Xml;
import mirevel.interceptor.Interceptor;

/**
 * 处理组装WebService 返回的xml报文，放入body
 */
public class TdWsPackXmlInterceptor implements Interceptor {
	protected Callable target;
	private String dest = "WBSERVICENODE";

	public void setDest(String dest) {
		this.dest = dest;
	}

	/**
	 * setTarget must be called first. The call always returns null, whatever the target returns.
	 */
	public Object call() throws Exception {
		target.call();
		String xmlMsg = Xml.peek().asXML();
		Log.info("pack好的报文 %s]", xmlMsg);
		Etf.setChildValue(this.dest, xmlMsg);
		return null;
	}

	public void setTarget(Callable target) {
		this.target = target;
	}
}
