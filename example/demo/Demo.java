// Example start: does the platform's part of loading the module, publishes one service and starts the TDS stand-in on its port.
package demo;

import java.io.File;

import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.impl.ServerImpl;
import mirevel.core.impl.ServiceContainer;
import mirevel.dsl.injector.InjectorProvider;
import mirevel.engine.AbstractApp;
import mirevel.engine.TdwebserviceModule;
import mirevel.engine.common.TdWebServicePubLishBean;
import mirevel.tds.TdsServer;
import mirevel.util.ResourceLocator;

public class Demo {
	/**
	 * The context entries, the bean registered on the app and the TDS listener all exist before
	 * config and start run at the end. Calling this again builds a new app and sets the context
	 * entries again, which the tests do to get containers of their own.
	 */
	public static ServiceContainer start(String root, String url, String host, int port) throws Exception {
		// AbstractApp is abstract, so an empty anonymous subclass gives the app; its name, demo,
		// is copied into the bean and is the folder name the tests expect for the logs.
		AbstractApp app = new AbstractApp("demo") {
		};
		ResourceLocator rl = new ResourceLocator(new File(root));
		Context.setInstance(IApp.class, app);
		Context.setInstance(ServerImpl.class, new ServerImpl());
		Context.setInstance(ResourceLocator.class, rl);
		Context.setInstance(InjectorProvider.class, new InjectorProvider());
		// The bean's host and port point at the TDS, url is where the service itself is published,
		// and the class name is DemoService.
		TdWebServicePubLishBean bean = new TdWebServicePubLishBean();
		bean.setUrl(url);
		bean.setWsclassname(DemoService.class.getName());
		bean.setHost(host);
		bean.setPort(port);
		bean.setAppNam(app.getName());
		// Keyed by url, so the tests find the bean again with getMapInstance(...).get(url).
		app.setInstance(url, bean);
		// The object is not kept; its constructor starts the listener on port before the container
		// starts, which is why a url on that same port fails to publish in one test.
		new TdsServer(port);
		ServiceContainer container = new ServiceContainer();
		new TdwebserviceModule().config(null, container, rl);
		container.start();
		return container;
	}

	// Arguments: root folder, service url, TDS host, TDS port.
	public static void main(String[] args) throws Exception {
		// Missing arguments fall back to the defaults shown; a non-numeric port makes
		// Integer.parseInt throw NumberFormatException before anything starts.
		ServiceContainer container = start(arg(args, 0, "target/demo"), arg(args, 1, "http://localhost:8080/demo"),
				arg(args, 2, "localhost"), Integer.parseInt(arg(args, 3, "9090")));
		System.out.println("Press Enter to stop");
		// Blocks until one byte or end of input arrives on standard input, so Enter stops the
		// service.
		System.in.read();
		container.stop();
		// System.exit ends the JVM even if non-daemon threads are still running after stop.
		System.exit(0);
	}

	/**
	 * Gives args[index] when present, else value; two arguments, for example, leave index 2 at
	 * localhost.
	 */
	private static String arg(String[] args, int index, String value) {
		return args.length > index ? args[index] : value;
	}
}
