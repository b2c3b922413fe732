/*
 * After configuration, creates one TdWSContainer, fills its @Inject fields through the
 * InjectorProvider, and hands it to the ServiceContainer. It also stores the container in the app
 * under TdWSContainer.class so other code can look it up.
 */
package mirevel.engine;

import org.dom4j.Element;

import mirevel.annotations.AfterConfig;
import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.impl.ServiceContainer;
import mirevel.dsl.injector.InjectorProvider;
import mirevel.util.ResourceLocator;

/**
 * 提供webservice服务的模块
 */
public class TdwebserviceModule {
	@AfterConfig
	public void config (Element descRoot,ServiceContainer container, ResourceLocator rl) {
		TdWSContainer tdwscontainer = new TdWSContainer();
		InjectorProvider ip = (InjectorProvider)Context.getInstance(InjectorProvider.class);
		// Injection comes first, so app, impl and rloc are set before the container receives the
		// object.
		ip.inject(tdwscontainer);
		container.configEvent(tdwscontainer);
		AbstractApp app = (AbstractApp)Context.getInstance(IApp.class);
		app.setInstance(TdWSContainer.class, tdwscontainer);
	}
}
