package es.daltatra.common.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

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
}
