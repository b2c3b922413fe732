// Stand-in for the platform's server: answers instances from the context.
package mirevel.core.impl;

import mirevel.context.Context;

public class ServerImpl {
	public Object getInstance(Class<?> type) {
		return Context.getInstance(type);
	}
}
