// Stand-in for the platform's service container: runs the @Start and @Stop methods of what it keeps.
package mirevel.core.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mirevel.annotations.Start;
import mirevel.annotations.Stop;

public class ServiceContainer {
	private final List<Object> services = new ArrayList<Object>();

	public void configEvent(Object service) {
		services.add(service);
	}

	public void start() throws Exception {
		run(Start.class);
	}

	public void stop() throws Exception {
		run(Stop.class);
	}

	private void run(Class<? extends Annotation> annotation) throws Exception {
		for (Object service : services) {
			for (Method method : service.getClass().getMethods()) {
				if (method.isAnnotationPresent(annotation)) {
					method.invoke(service);
				}
			}
		}
	}
}
