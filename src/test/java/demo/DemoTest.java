package demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.impl.ServiceContainer;
import mirevel.engine.AbstractApp;
import mirevel.engine.TdWSContainer;
import mirevel.engine.common.TdWebServicePubLishBean;

public class DemoTest {
	static final String ROOT = "target/test-root";
	static String url;
	static ServiceContainer container;
	static AbstractApp app;

	@BeforeClass
	public static void start() throws Exception {
		url = "http://localhost:" + freePort() + "/demo";
		container = Demo.start(ROOT, url, "localhost", freePort());
		app = app();
	}

	@AfterClass
	public static void stop() throws Exception {
		container.stop();
	}

	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	static AbstractApp app() {
		return (AbstractApp) Context.getInstance(IApp.class);
	}

	static TdWSContainer wsContainer(AbstractApp app) {
		return app.getMapInstance(TdWSContainer.class).get(TdWSContainer.class);
	}

	@Test
	public void publishesWsdlAndLogs() throws Exception {
		String wsdl = new Scanner(new URL(url + "?wsdl").openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(wsdl.contains("callTrans"));
		assertTrue(new File(ROOT, "log/demo/webservice.log").exists());
		assertTrue(new File(ROOT, "trc/demo/webservice.trc").exists());
	}

	@Test
	public void stopUnpublishes() throws Exception {
		String other = "http://localhost:" + freePort() + "/other";
		ServiceContainer own = Demo.start(ROOT, other, "localhost", freePort());
		TdWebServicePubLishBean bean = app().getMapInstance(TdWebServicePubLishBean.class).get(other);
		assertTrue(bean.getEndpoint().isPublished());
		own.stop();
		assertFalse(bean.getEndpoint().isPublished());
	}

	@Test
	public void unknownClassFailsInit() throws Exception {
		ServiceContainer own = Demo.start(ROOT, "http://localhost:" + freePort() + "/other", "localhost", freePort());
		TdWebServicePubLishBean bean = new TdWebServicePubLishBean();
		bean.setWsclassname("demo.NoSuchService");
		app().setInstance("none", bean);
		try {
			wsContainer(app()).init();
			fail();
		} catch (Exception expected) {
		} finally {
			own.stop();
		}
	}

	@Test
	public void classLoaderFindsClassesAndJars() throws Exception {
		new File(ROOT, "classes").mkdirs();
		new FileOutputStream(new File(ROOT, "classes/a.txt")).close();
		new File(ROOT, "lib").mkdirs();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(ROOT, "lib/b.jar")));
		jar.putNextEntry(new ZipEntry("b.txt"));
		jar.close();
		ClassLoader loader = wsContainer(app).getwsClassLoader();
		assertNotNull(loader.getResource("a.txt"));
		assertNotNull(loader.getResource("b.txt"));
	}
}
