package es.daltatra.common.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Holds the library's Spring context when no web context exists: the first call starts it from
 * the classpath, later calls return the same one.
 */
public final class StaticContextSupport {

	public static final String CONTEXT_FILE = "scsp-context.xml";

	private static ApplicationContext context;

	private StaticContextSupport() {
	}

	public static synchronized ApplicationContext getContextInstance() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext(CONTEXT_FILE);
		}
		return context;
	}

	/**
	 * The bean of this type from the web context when there is one, else from the library's own.
	 */
	public static <T> T getBean(Class<T> type) {
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		return (ctx == null ? getContextInstance() : ctx).getBean(type);
	}
}
