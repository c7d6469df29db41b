/*
 * Gives JSSE a fixed client identity. The constructor reads one alias's private key and
 * certificate chain from the keystore, and the key-manager methods offer only that alias for
 * client use and nothing for server use.
 */
package es.daltatra.client.custom.ssl;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509KeyManager;

/**
 * Key manager that offers one alias of the keystore as the client's SSL certificate.
 */
public class ScspSSLKeyStoreManager implements X509KeyManager {

	private final String alias;
	private final PrivateKey key;
	private final X509Certificate[] chain;

	public ScspSSLKeyStoreManager(KeyStore ks, String alias, char[] password) throws Exception {
		this.alias = alias;
		this.key = (PrivateKey) ks.getKey(alias, password);
		Certificate[] certificates = ks.getCertificateChain(alias);
		// Fails when the manager is built, not later during a handshake, if the alias has no key
		// or no chain.
		if (key == null || certificates == null) {
			throw new IllegalArgumentException("El almacen no contiene la clave privada " + alias);
		}
		// Copies the chain into an X509Certificate array. A chain that holds a certificate of
		// another type throws ArrayStoreException here.
		this.chain = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return new String[] { alias };
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		return alias;
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return null;
	}

	public X509Certificate[] getCertificateChain(String name) {
		// Returns a copy, so a caller cannot change the stored chain. Any other name gets null.
		return alias.equals(name) ? chain.clone() : null;
	}

	public PrivateKey getPrivateKey(String name) {
		return alias.equals(name) ? key : null;
	}
}
