// Stand-in for the platform's context: one instance per type.
package mirevel.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context {
	private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<Class<?>, Object>();

	public static Object getInstance(Class<?> type) {
		return instances.get(type);
	}

	public static void setInstance(Class<?> type, Object instance) {
		instances.put(type, instance);
	}
}
