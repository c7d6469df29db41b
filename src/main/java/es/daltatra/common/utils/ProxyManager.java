/*
 * Keeps proxy settings filled in through the setters and applies them to an Axis2 ServiceClient or
 * a Spring WebServiceTemplate. Both manageProxyConnect overloads first call verifyConfig, then
 * goToProxy with the target URL, and only when both pass do they attach proxy properties or a
 * proxy-aware message sender. Any setting that is null or starts with "$" or "none" counts as
 * unset, so such values switch proxying or authentication off instead of being used.
 */
package es.daltatra.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.transport.http.CommonsHttpMessageSender;

/**
 * ProxyManager
 * 
 *         Clase de utilidad para gestionar la configuracion para la comunicacion
 *         mediante proxy
 * 
 */
@Component
public class ProxyManager {

	private static final Log LOG = LogFactory.getLog(ProxyManager.class);

	/**
	 * Each '*' in a non-proxy entry becomes this group, turning the entry into a regular
	 * expression: "*.local" becomes "(.*).local".
	 */
	private static final String PATTERN_ALL_INCLUDED = "(.*)";

	private static final String PATTERN_CONFIG_BEAN = "$";

	protected String host;
	protected String port;
	protected String user;
	protected String password;
	protected String domain;
	/**
	 * Entries are separated by ';' or '|', as split in goToProxy.
	 */
	protected String nonHostsProxy;

	@SuppressWarnings("restriction")
	public void manageProxyConnect(ServiceClient client, String url) {
		// A null url is only logged; the method goes on to the configuration checks.
		if (url == null) {
			LOG.debug("No se ha proporcionado url a validar");
		}

		if (!verifyConfig()) {
			LOG.info("Se ignora la posibilidad de realizar la conexión a través de proxy. Si esta era precisa, verifique su configuración");
			return;
		}

		// A false result means the url's host matched a non-proxy entry, so the client options are
		// left untouched.
		if (goToProxy(url)) {

			LOG.info("La conexiones se realizarán a través del proxy: "
					+ host + " - " + port);

			HttpTransportProperties.ProxyProperties proxyprops = new HttpTransportProperties.ProxyProperties();

			proxyprops.setProxyName(host);
			// verifyConfig has already parsed port, so this parse cannot fail here.
			proxyprops.setProxyPort(Integer.parseInt(port));
			// verifyConfig rejects a user without a password and the reverse, so at this point
			// both are set or both are unset.
			if (isParameterEmpty(user) || isParameterEmpty(password)) {
				LOG.debug("El acceso a través del proxy se realizará sin establecer un usuario para autenticarnos.");
			} else {
				LOG.debug("Autenticación contra el proxy: " + user);
				proxyprops.setPassWord(password);
				proxyprops.setUserName(user);

				proxyprops
						.setDomain(isParameterEmpty(domain) ? null : domain);
			}

			client.getOptions().setProperty(HTTPConstants.PROXY, proxyprops);
		}

	}

	public void manageProxyConnect(
			WebServiceTemplate webServiceTemplate) {
		if (!verifyConfig()) {
			LOG.debug("Se ignora la posibilidad de realizar la conexión a través de proxy. Si esta era precisa, verifique su configuración");
			return;
		}

		// With no default URI the template keeps its current message sender.
		if (webServiceTemplate.getDefaultUri() != null
				&& goToProxy(webServiceTemplate.getDefaultUri())) {
			LOG.debug("La conexiones se realizarán a través del proxy: "
					+ host + " - " + port);
			Credentials credentials = null;
			AuthScope authScope = null;
			// This and the next branch test domain in opposite ways, so at most one runs:
			// Basic-style credentials without a domain, NTLM credentials with one.
			if (!isParameterEmpty(user) && !isParameterEmpty(password)
					&& isParameterEmpty(domain)) {
				// Auth basica
				LOG.debug("Autenticación contra el proxy: " + user);

				authScope = new AuthScope(host, Integer.parseInt(port),
						AuthScope.ANY_REALM, AuthScope.ANY_SCHEME);

				credentials = new UsernamePasswordCredentials(user, password);
			}
			if (!isParameterEmpty(user) && !isParameterEmpty(password)
					&& !isParameterEmpty(domain)) {
				// NTLM
				String workstation = "";
				try {
					// If the local host name cannot be found, the NTLM credentials are built with
					// an empty workstation.
					workstation = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e) {
					LOG.error("Error recuperando el nombre de la máquina:"
							+ e.getMessage());
				}
				authScope = new AuthScope(host, Integer.parseInt(port),
						AuthScope.ANY_SCHEME, "NTLM");
				credentials = new NTCredentials(user, password, workstation, domain);
			}
			CommonsHttpMessageSender ms = new CommonsHttpMessageSender();
			if (credentials != null) {
				LOG.debug("El acceso a través del proxy se realizará auntenticándonos");
				ms.setCredentials(credentials);
				// Preemptive authentication sends the credentials with the first request instead
				// of waiting for a 407 challenge.
				ms.getHttpClient().getParams().setAuthenticationPreemptive(true);
				ms.getHttpClient().getState().setProxyCredentials(authScope, credentials);

			} else {
				LOG.debug("El acceso a través del proxy se realizará sin establecer un usuario para autenticarnos.");
			}

			// The proxy host is set whether or not credentials were built, so an unauthenticated
			// proxy still gets used.
			ms.getHttpClient().getHostConfiguration()
					.setProxy(host, Integer.parseInt(port));
			webServiceTemplate.setMessageSender(ms);

		}

	}

	/**
	 * Only the prefix is checked, so any value beginning with "$" or "none" is treated as unset.
	 */
	private boolean isParameterEmpty(String param) {
		return (param == null) || param.startsWith(PATTERN_CONFIG_BEAN)
				|| param.startsWith("none");
	}

	/**
	 * Returns false without logging when host or port is unset; logs a warning and returns false
	 * when port is not an integer (for example "80a") or when only one of user and password is
	 * set.
	 */
	public boolean verifyConfig() {
		if (host == null || port == null || isParameterEmpty(host)
				|| isParameterEmpty(port)) {
			return false;
		} else {
			final String msgErrorConfig = "No se ha configurado correctamente el parámetro '%s' "
					+ "la comunicación se hará sin proxy.%s";

			// controlar que el port sea numerico
			try {
				Integer.parseInt(port);
			} catch (Exception e) {
				LOG.warn(String.format(msgErrorConfig, "proxy.port",
						"El puerto debe ser un valor numérico"));
				return false;
			}

			// Si se ha definido user, debe existir el password y viceversa.
			if (!isParameterEmpty(user) && isParameterEmpty(password)
					|| isParameterEmpty(user) && !isParameterEmpty(password)) {

				LOG.warn(String
						.format(msgErrorConfig,
								"proxy.user o proxy.password",
								"Si el proxy require de autenticación,"
										+ "se deben establecer ambos. Si no require autenticación, no se debe establecer ninguno."));
				return false;
			}

			return true;
		}

	}

	/**
	 * Método para comprobar si es necesario utilizar proxy o no, teniendo en
	 * cuenta la url de acceso y los hosts por los que no se debe usar proxy
	 * así como el host para el que se utiliza.
	 * 
	 * @param url
	 * @return
	 */
	public boolean goToProxy(String url) {

		if (!isParameterEmpty(nonHostsProxy)) {
			int i = url.indexOf("//");
			i = (i == -1) ? 0 : i + 2;
			url = url.substring(i);
			int finhost = url.indexOf("/");
			finhost = (finhost == -1) ? url.length() : finhost;
			url = url.substring(0, finhost);
			StringTokenizer st = new StringTokenizer(nonHostsProxy, ";|");
			while (st.hasMoreElements()) {
				String token = st.nextToken();
				token = token.replace("*", PATTERN_ALL_INCLUDED);
				// String.matches must match the whole host:port text, so the entry "*.local" does
				// not match "a.local:8080" unless it also covers the port.
				if (url.matches(token.trim())) {
					LOG.debug("La url :"
							+ url
							+ " coincide con alguna de las establecidas en el parametro "
							+ "proxy.non.proxy.hosts" + ", por lo que no se irá a través del proxy");
					return false;
				}
			}
		}
		// With no non-proxy list, every URL goes through the proxy.
		return true;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(String port) {
		// The port is stored as text and is only parsed by verifyConfig and the two
		// manageProxyConnect methods.
		this.port = port;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain
	 *            the domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * @return the nonHostsProxy
	 */
	public String getNonHostsProxy() {
		return nonHostsProxy;
	}

	/**
	 * @param nonHostsProxy
	 *            the nonHostsProxy to set
	 */
	public void setNonHostsProxy(String nonHostsProxy) {
		this.nonHostsProxy = nonHostsProxy;
	}

}
