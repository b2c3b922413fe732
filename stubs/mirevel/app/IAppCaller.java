// Stand-in for the platform's interface of the transaction server (TDS).
package mirevel.app;

public interface IAppCaller {
	TranMsg callTrans(String appName, String service, String logLevel, TranMsg msg);
}
