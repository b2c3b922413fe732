// Stand-in for the platform's interceptor: a step that wraps a target step.
package mirevel.interceptor;

import java.util.concurrent.Callable;

public interface Interceptor extends Callable<Object> {
	void setTarget(Callable target);
}
