// Stand-in for the TDS side's XML document that the running transaction packed, bound to the thread.
package mirevel.engine.context;

import org.dom4j.Element;

public class Xml {
	private static final ThreadLocal<Element> packed = new ThreadLocal<Element>();

	public static void setPacked(Element element) {
		packed.set(element);
	}

	public static Element peek() {
		return packed.get();
	}
}
