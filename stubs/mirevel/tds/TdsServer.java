// Stand-in for the platform's transaction server (TDS): answers callTrans by running TdWsPackXmlInterceptor.
package mirevel.tds;

import java.io.IOException;

import org.dom4j.Element;
import org.msgpack.rpc.Request;
import org.msgpack.rpc.Server;
import org.msgpack.rpc.dispatcher.Dispatcher;

import mirevel.app.TranMsg;
import mirevel.engine.common.TdWsPackXmlInterceptor;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Xml;
import mirevel.rpc.msgpack.MsgPackClient;

public class TdsServer implements Dispatcher {
	public TdsServer(int port) throws IOException {
		Server server = new Server();
		server.serve(this);
		server.listen(port);
	}

	// Every call is callTrans(appName, service, logLevel, msg), packed as MsgPackClient packs it.
	public void dispatch(Request request) throws Exception {
		Object[] args = (Object[]) MsgPackClient.unpack(request.getArguments().asArrayValue().get(0));
		String service = (String) args[1];
		Element etf = (Element) ((TranMsg) args[3]).getBody();
		Log.info("app [%s] service [%s] request %s", args[0], service, etf.asXML());
		Etf.setTree(etf);
		TdWsPackXmlInterceptor interceptor = new TdWsPackXmlInterceptor();
		interceptor.setTarget(() -> {
			Element reply = etf.createCopy();
			reply.addElement("SERVICE").setText(service);
			Xml.setPacked(reply);
			return null;
		});
		interceptor.call();
		request.sendResult(MsgPackClient.pack(new TranMsg(etf)));
	}
}
