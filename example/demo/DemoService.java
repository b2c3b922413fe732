// Example business class: the web service that the example publishes.
package demo;

import javax.jws.WebService;

import mirevel.engine.common.TdComWs;

@WebService
public class DemoService extends TdComWs {
	// Declared here because JAX-WS publishes only the methods of the @WebService class itself.
	@Override
	public String callTrans(String code, String xml, String packetFormat) {
		return super.callTrans(code, xml, packetFormat);
	}
}
