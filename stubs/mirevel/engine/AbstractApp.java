// Stand-in for the platform's application: a name and the instances registered on it by key.
package mirevel.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mirevel.app.IApp;

public abstract class AbstractApp implements IApp {
	private final String name;
	private final Map<Object, Object> instances = new ConcurrentHashMap<Object, Object>();

	public AbstractApp(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setInstance(Object key, Object instance) {
		instances.put(key, instance);
	}

	public <T> Map<Object, T> getMapInstance(Class<T> type) {
		Map<Object, T> found = new HashMap<Object, T>();
		for (Map.Entry<Object, Object> entry : instances.entrySet()) {
			if (type.isInstance(entry.getValue())) {
				found.put(entry.getKey(), type.cast(entry.getValue()));
			}
		}
		return found;
	}
}
