// Stand-in for the platform's transaction message.
package mirevel.app;

import java.io.Serializable;

public class TranMsg implements Serializable {
	private final Object body;

	public TranMsg(Object body) {
		this.body = body;
	}

	public Object getBody() {
		return body;
	}
}
