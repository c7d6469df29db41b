package es.daltatra.common.security;

import es.daltatra.common.utils.StaticContextSupport;

import java.util.Properties;

import org.apache.ws.security.components.crypto.Merlin;

/**
 * The crypto that PolicyBuilder names to Rampart: the library's keystore (ScspKeyStoreManager),
 * both for its keys and for the certificates it trusts.
 */
public class ScspCrypto extends Merlin {

	public ScspCrypto(Properties properties, ClassLoader loader) throws Exception {
		super();
		setKeyStore(StaticContextSupport.getBean(ScspKeyStoreManager.class).loadbytesJKS());
	}
}
