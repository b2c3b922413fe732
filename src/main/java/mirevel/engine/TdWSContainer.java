/*
 * Publishes every configured web service bean when the application starts and stops them when it
 * stops. init() must run first: it builds the file logger that start() and getwsClassLoader() use,
 * stops any endpoints still live from an earlier map, then takes the app's TdWebServicePubLishBean
 * instances. For each bean, start() loads the implementation class through a class loader over the
 * resource root's lib/ and classes/ directories, publishes it at the bean's URL, then connects the
 * bean to TDS.
 */
package mirevel.engine;

import com.google.common.base.Throwables;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import mirevel.annotations.Start;
import mirevel.annotations.Stop;
import mirevel.app.IApp;
import mirevel.core.impl.ServerImpl;
import mirevel.engine.common.TdWebServicePubLishBean;
import mirevel.loader.ClassLoaderBuilder;
import mirevel.log.ILog;
import mirevel.log.Loggers;
import mirevel.log.MixedLogHandler;
import mirevel.log.TdFileHandler;
import mirevel.log.TdLogger;
import mirevel.util.ResourceLocator;

/**
 * 容器
 */
public class TdWSContainer {
	@Inject
	private IApp app;
	@Inject
	private ServerImpl impl;
    @Inject
    ResourceLocator rloc;    
	private ILog logger;
	/**
	 * Null until init() runs, then holds the app's bean map. stop() walks this same map.
	 */
	private Map<Object, TdWebServicePubLishBean> listEndPoint = null;
	private String log_level = "INFO";

	public Map<Object, TdWebServicePubLishBean> getListEndPoint() {
		return listEndPoint;
	}

	/**
	 * 容器启动加载有业务处理的webservice服务
	 * 
	 * @throws Exception
	 */
	@Start
	public void init() throws Exception {
		logger = getLogger();
		logger.info("TdWsContainer init");
		// On a repeat init, endpoints from the previous map are stopped so their URLs are released
		// before the new beans publish.
		if (listEndPoint != null) {
			for (TdWebServicePubLishBean bean : listEndPoint.values()) {
				if (bean.getEndpoint().isPublished()) {
					bean.getEndpoint().stop();
				}
			}
		} else {
			listEndPoint = new HashMap<Object, TdWebServicePubLishBean>();
		}
		// The injected app must really be an AbstractApp; otherwise this cast throws
		// ClassCastException.
		listEndPoint = ((AbstractApp) app)
				.getMapInstance(TdWebServicePubLishBean.class);
		for (TdWebServicePubLishBean endpoint : listEndPoint.values()) {
			start(endpoint);
		}
		logger.info("TdWsContainer init finish");
	}

	public ILog getLog() {
		return logger;
	}

	/**
	 * 启动服务
	 * 
	 * @param tdWebServicePubLishBean
	 * @throws Exception
	 */
	public void start(TdWebServicePubLishBean tdWebServicePubLishBean)
			throws Exception {
		String classname = tdWebServicePubLishBean.getWsclassname();
		Object obj = null;
		try {
			// A new class loader is built for each bean, with IApp's loader as parent. The class
			// needs a public no-arg constructor.
			Class<?> cls = getwsClassLoader().loadClass(classname);
			obj = cls.newInstance();
		} catch (Exception e) {
			logger.error(e, "实例化classes ： %s 失败", classname);
			// Rethrowing ends init(), so beans later in the map are not started.
			throw new Exception(e);
		}
		// publish() ties the instance to the bean and opens the endpoint. init() then opens the
		// TDS client, and a failed connection is only logged, so the success message still
		// follows.
		tdWebServicePubLishBean.publish(obj);

		tdWebServicePubLishBean.init();
		logger.info("WebService 服务发布成功 url :%s",
				tdWebServicePubLishBean.getUrl());
	}

	/**
	 * Takes effect only if called before init(), because getLogger() reads the level once.
	 */
	public void setLog_level(String log_level) {
		this.log_level = log_level;
	}

	@Stop
	public void stop() {
		logger.info("TdWsContainer stop");
		for (TdWebServicePubLishBean endpoint : listEndPoint.values()) {
			endpoint.stopPublish();
			logger.info("停止发布service url: %s", endpoint.getUrl());
		}
	}

	/**
	 * Writes to two files through one handler. For an app named "demo" these are
	 * trc/demo/webservice.trc and log/demo/webservice.log, resolved by the ResourceLocator fetched
	 * from impl.
	 */
	private ILog getLogger() {
		ResourceLocator res = (ResourceLocator)this.impl.getInstance(ResourceLocator.class);
		String trcpath = res.getFile(
				"trc" + File.separator + this.app.getName() + File.separator + "webservice.trc")
				.getAbsolutePath();
		String logpath = res.getFile(
				"log" + File.separator + this.app.getName() + File.separator + "webservice.log")
				.getAbsolutePath();

		TdFileHandler trcHandler = new TdFileHandler(trcpath);
		TdFileHandler errLogHandler = new TdFileHandler(logpath);
		return new TdLogger("WebService",Loggers.toLevel(log_level),
				new MixedLogHandler(new TdFileHandler[] { trcHandler,
						errLogHandler }));
		
	}

    /**
     * With root "/opt/app" this globs "/opt/app/lib/" and adds "/opt/app/classes/". An IOException
     * is rethrown unchecked.
     */
    public ClassLoader getwsClassLoader() {
        try {
            String prefix = rloc.getRoot();
            return new ClassLoaderBuilder(logger)
            .glob(prefix + "/lib/")
            .dir(prefix + "/classes/").build(IApp.class.getClassLoader());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }
}
