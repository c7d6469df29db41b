package es.daltatra.common.security;

import es.daltatra.common.utils.StaticContextSupport;

import java.util.Properties;

import org.apache.ws.security.components.crypto.Merlin;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * The crypto that PolicyBuilder names to Rampart: the library's keystore (ScspKeyStoreManager),
 * both for its keys and for the certificates it trusts.
 */
public class ScspCrypto extends Merlin {

	public ScspCrypto(Properties properties, ClassLoader loader) throws Exception {
		super();
		ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		if (ctx == null) {
			ctx = StaticContextSupport.getContextInstance();
		}
		setKeyStore(ctx.getBean(ScspKeyStoreManager.class).loadbytesJKS());
	}
}
