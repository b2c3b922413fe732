package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.impl.ServiceContainer;
import mirevel.engine.AbstractApp;
import mirevel.engine.TdWSContainer;
import mirevel.engine.common.TdWebServicePubLishBean;
import mirevel.engine.common.TdWebServicePubLishBean.TdWebServiceCounter;
import mirevel.engine.common.TdWsPackXmlInterceptor;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Xml;

public class DemoTest {
	/**
	 * Every Demo.start in this class gets this same root folder.
	 */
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

	/**
	 * Binding port 0 lets the system pick a free port; getLocalPort still reports it after close,
	 * but the port is only free at that moment, not reserved.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	static AbstractApp app() {
		return (AbstractApp) Context.getInstance(IApp.class);
	}

	/**
	 * Looks the container up with its own class as key, so a container registered under any other
	 * key gives null.
	 */
	static TdWSContainer wsContainer(AbstractApp app) {
		return app.getMapInstance(TdWSContainer.class).get(TdWSContainer.class);
	}

	@Test
	public void publishesWsdlAndLogs() throws Exception {
		// The \A delimiter makes the Scanner return the whole response as one token; callTrans is
		// in the WSDL because DemoService declares it.
		String wsdl = new Scanner(new URL(url + "?wsdl").openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(wsdl.contains("callTrans"));
		// The logs are expected under ROOT in folders named after the app, demo.
		assertTrue(new File(ROOT, "log/demo/webservice.log").exists());
		assertTrue(new File(ROOT, "trc/demo/webservice.trc").exists());
	}

	@Test
	public void stopUnpublishes() throws Exception {
		String other = "http://localhost:" + freePort() + "/other";
		ServiceContainer own = Demo.start(ROOT, other, "localhost", freePort());
		// Publishing gives the bean an endpoint; stopping only this container must unpublish it.
		TdWebServicePubLishBean bean = app().getMapInstance(TdWebServicePubLishBean.class).get(other);
		assertTrue(bean.getEndpoint().isPublished());
		own.stop();
		assertFalse(bean.getEndpoint().isPublished());
	}

	@Test
	public void busyPortFailsPublishQuietly() throws Exception {
		// The TDS stand-in holds the port first, so publishing there fails before the bean's init().
		int port = freePort();
		String busy = "http://localhost:" + port + "/busy";
		ServiceContainer own = Demo.start(ROOT, busy, "localhost", port);
		// Demo.start must return without throwing, and the bean is left with no endpoint.
		assertNull(app().getMapInstance(TdWebServicePubLishBean.class).get(busy).getEndpoint());
		own.stop();
	}

	@Test
	public void unknownClassFailsInit() throws Exception {
		ServiceContainer own = Demo.start(ROOT, "http://localhost:" + freePort() + "/other", "localhost", freePort());
		TdWebServicePubLishBean bean = new TdWebServicePubLishBean();
		bean.setWsclassname("demo.NoSuchService");
		// Registered under the key none on the current app, next to the bean Demo.start put there.
		app().setInstance("none", bean);
		// A class name that cannot be loaded must make init throw; any exception passes, and
		// finally stops the own container whether or not init threw.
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

	static Document call(String code, String xml, String format) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml");
		// Only < is escaped, so xml travels as the text of arg1, not as child elements; <A>1</A>
		// is sent as &lt;A>1&lt;/A>.
		http.getOutputStream().write(("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns:callTrans xmlns:ns=\"http://demo/\"><arg0>" + code + "</arg0><arg1>" + xml.replace("<", "&lt;")
				+ "</arg1><arg2>" + format + "</arg2></ns:callTrans></S:Body></S:Envelope>").getBytes("UTF-8"));
		// A fault comes back with a non-200 status, so the error stream is read instead; either
		// way the tests query the envelope with XPath.
		return new SAXReader().read(http.getResponseCode() == 200 ? http.getInputStream() : http.getErrorStream());
	}

	@Test
	public void xmlCallReturnsTdsReply() throws Exception {
		assertEquals("<ROOT><A>1</A><SERVICE>1001</SERVICE></ROOT>", call("1001", "<A>1</A>", "XML").valueOf("//return"));
		assertEquals("<ROOT><A>1</A><SERVICE>1002</SERVICE></ROOT>", call("1002", "<ROOT><A>1</A></ROOT>", "XML").valueOf("//return"));
	}

	@Test
	public void jsonCallReturnsJson() throws Exception {
		// With JSON the reply is JSON too, and 1 and 1001 come back as numbers, not strings.
		assertEquals("{\"ROOT\":{\"A\":1,\"SERVICE\":1001}}", call("1001", "{\"A\":1}", "JSON").valueOf("//return"));
	}

	@Test
	public void malformedXmlIsFaultAndNextCallAnswers() throws Exception {
		// The unclosed <A>1 must give a server fault, and the following call on the same service
		// must still get its normal reply.
		assertEquals("S:Server", call("1001", "<A>1", "XML").valueOf("//faultcode"));
		assertEquals("<ROOT><B/><SERVICE>1003</SERVICE></ROOT>", call("1003", "<B/>", "XML").valueOf("//return"));
	}

	@Test
	public void interceptorStoresPackedXmlUnderDest() throws Exception {
		// The ETF tree and the packed XML are set on this thread and the interceptor runs here
		// too, so the target's <R/> must end up as the text of a new OUT child of ROOT.
		Element etf = DocumentHelper.createElement("ROOT");
		Etf.setTree(etf);
		TdWsPackXmlInterceptor interceptor = new TdWsPackXmlInterceptor();
		interceptor.setDest("OUT");
		interceptor.setTarget(() -> {
			Xml.setPacked(DocumentHelper.createElement("R"));
			return null;
		});
		interceptor.call();
		assertEquals("<R/>", etf.elementText("OUT"));
	}

	@Test
	public void counterCountsAndResets() {
		TdWebServiceCounter counter = new TdWebServiceCounter();
		// The sequence for a key starts at 1 and rises by one per call; reset returns the next
		// number, 4 here, and the key starts over at 1.
		assertEquals(1, counter.getSqn("k"));
		assertEquals(2, counter.getSqn("k"));
		assertEquals(3, counter.getSqn("k"));
		assertEquals(4, counter.reset("k"));
		assertEquals(1, counter.getSqn("k"));
	}
}
