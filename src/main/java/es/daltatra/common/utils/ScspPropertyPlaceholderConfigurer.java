package es.daltatra.common.utils;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Resolves the context's placeholders from the library's properties, where a system property of
 * the same name wins, and keeps them for getProperty.
 */
@SuppressWarnings("deprecation")
public class ScspPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private Properties properties = new Properties();

	public ScspPropertyPlaceholderConfigurer() {
		setSystemPropertiesMode(SYSTEM_PROPERTIES_MODE_OVERRIDE);
	}

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props)
			throws BeansException {
		properties = props;
		super.processProperties(beanFactory, props);
	}

	/**
	 * The system property when set, else the file's value; null when neither has it.
	 */
	public String getProperty(String name) {
		return resolvePlaceholder(name, properties, SYSTEM_PROPERTIES_MODE_OVERRIDE);
	}
}
