// Stand-in for the platform's injector: sets each @Inject field from the context by the field's type.
package mirevel.dsl.injector;

import java.lang.reflect.Field;

import javax.inject.Inject;

import mirevel.context.Context;

public class InjectorProvider {
	public void inject(Object target) {
		for (Field field : target.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(Inject.class)) {
				field.setAccessible(true);
				try {
					field.set(target, Context.getInstance(field.getType()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
