// Stand-in for the TDS side's ETF tree of the running transaction, bound to the thread.
package mirevel.engine.context;

import org.dom4j.Element;

public class Etf {
	private static final ThreadLocal<Element> tree = new ThreadLocal<Element>();

	public static void setTree(Element root) {
		tree.set(root);
	}

	public static void setChildValue(String name, String value) {
		Element child = tree.get().element(name);
		if (child == null) {
			child = tree.get().addElement(name);
		}
		child.setText(value);
	}
}
