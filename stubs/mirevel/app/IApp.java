// Stand-in for the platform's application interface.
package mirevel.app;

public interface IApp {
	String getName();
}
