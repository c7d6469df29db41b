package es.daltatra.common.utils;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple clase para encapsular funcionalidades relacionadas con variables de
 * entorno en los paths/direcciones de ficheros.
 * 
 */
public class ManejadorRutasVariableEntorno implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Log LOG = LogFactory
			.getLog(ManejadorRutasVariableEntorno.class);
	private static final String WIN_CARACTER_VARIABLE = "%";
	private static final String UNIX_CARACTER_VARIABLE = "$";

	/**
	 * True as soon as the path holds a '%' or a '$' anywhere, without checking that a complete
	 * variable reference follows; null gives false.
	 */
	public static boolean containsVariableEntorno(final String path) {
		if (path == null)
			return false;
		return (path.contains(WIN_CARACTER_VARIABLE) || path
				.contains(UNIX_CARACTER_VARIABLE));
	}

	/**
	 * Resolves ${name} from system properties first, then environment variables, either as a
	 * leading $NAME or as %NAME%. Null input returns null.
	 */
	public static String getPathDecodificadoVariableEntorno(String in) {

		if (null == in) {
			LOG.debug("Sin ruta a traducir ...");
			return null;
		}
		LOG.debug(String.format("Buscando traduccion de variables de entorno del path %s",in));
		Map<String,String> env;
		env = (Map)System.getProperties();
		final String resolvedPathSysProperties = StrSubstitutor.replace(in,env); 
		
		env = System.getenv();
		String resolvedPath = null;
		// A leading $NAME has no closing marker, so a '$' is inserted before the first '/' (or '\'
		// if there is none) to let '$' act as both prefix and suffix: "$HOME/logs" becomes
		// "$HOME$/logs". With no separator the '$' goes at the end. A variable left unresolved
		// keeps the path as it was.
		if (resolvedPathSysProperties.startsWith("$")) {	
			int i = resolvedPathSysProperties.indexOf("/") > 0 ? resolvedPathSysProperties.indexOf("/") : resolvedPathSysProperties.indexOf("\\");
			if ( i > 0 ) {
				resolvedPath = resolvedPathSysProperties.substring(0, i) + "$" + 
					resolvedPathSysProperties.substring(i, resolvedPathSysProperties.length());
			} else {
				resolvedPath = resolvedPathSysProperties + "$";
			}
			String marcado = resolvedPath;
			resolvedPath = StrSubstitutor.replace(resolvedPath,env,"$","$"); 
			if (resolvedPath.equals(marcado)) {
				resolvedPath = resolvedPathSysProperties;
			}
		} else {
			// Otherwise only %NAME% references are replaced from the environment.
			resolvedPath = StrSubstitutor.replace(resolvedPathSysProperties,env,"%","%");
		}
		LOG.debug(String.format("Ruta transformada: %s", resolvedPath));
		return resolvedPath;
	}
}
