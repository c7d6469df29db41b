/*
 * Opens the JKS keystore afresh on every call and serves private keys and certificates from it by
 * alias. loadbytesJKS resolves the path through the placeholder configurer, reading a file when
 * one exists and a classpath resource otherwise. getPrivateKey pairs the keystore with the
 * password stored in the ClavePrivada row of the same alias. Every failure leaves as ScspException
 * 0504.
 */
package es.daltatra.common.security;

import es.daltatra.common.dao.ClavePrivadaDao;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.ManejadorRutasVariableEntorno;
import es.daltatra.common.utils.ScspPropertyPlaceholderConfigurer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The JKS keystore named by the keystore.file property (a file, which may name an environment
 * variable, or a classpath resource) and opened with keystore.password. Each private key opens
 * with the password of its ClavePrivada row.
 */
@Component
public class ScspKeyStoreManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized instance has these fields null until they are injected again.
	 */
	@Autowired
	@Qualifier("scspPropertyPlaceholderConfigurer")
	private transient ScspPropertyPlaceholderConfigurer properties;

	@Autowired
	private transient ClavePrivadaDao clavePrivadaDao;

	/**
	 * Nothing is cached: each key lookup, certificate lookup or ScspCrypto construction reopens
	 * and re-reads the store.
	 */
	public KeyStore loadbytesJKS() throws ScspException {
		String path = ManejadorRutasVariableEntorno.getPathDecodificadoVariableEntorno(properties.getProperty("keystore.file"));
		String password = properties.getProperty("keystore.password");
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			// A path naming an existing file is read from disk; otherwise it is looked up as a
			// resource relative to this class's package, unless it starts with /.
			InputStream in = path != null && new File(path).exists() ? new FileInputStream(path)
					: getClass().getResourceAsStream(path);
			// getResourceAsStream gives null for a missing resource; this turns that into an
			// exception the catch below wraps.
			if (in == null) {
				throw new IllegalStateException("No se encuentra el almacen de claves " + path);
			}
			try {
				// A null keystore.password loads the store without checking its integrity.
				ks.load(in, password == null ? null : password.toCharArray());
			} finally {
				// Closed even when load fails, before the catch wraps the error.
				in.close();
			}
			return ks;
		} catch (Exception e) {
			throw ScspException.getScspException(e, "0504", new String[] { "Error al cargar el almacen de claves " + path + ": " + e.getMessage() });
		}
	}

	public PrivateKey getPrivateKey(String alias) throws ScspException {
		// The row is checked first, so an unknown alias fails before the keystore is opened.
		ClavePrivada clave = clavePrivadaDao.select(alias);
		if (clave == null) {
			throw ScspException.getScspException("0504", new String[] { "No existe la clave privada " + alias });
		}
		try {
			PrivateKey key = (PrivateKey) loadbytesJKS().getKey(alias, clave.getPassword().toCharArray());
			if (key == null) {
				throw new IllegalStateException("El almacen no contiene la clave " + alias);
			}
			return key;
		} catch (ScspException e) {
			throw e;
		} catch (Exception e) {
			throw ScspException.getScspException(e, "0504", new String[] { "Error al obtener la clave privada " + alias + ": " + e.getMessage() });
		}
	}

	public X509Certificate getX509Certificate(String alias) throws ScspException {
		try {
			// No password is needed to read a certificate entry.
			X509Certificate certificate = (X509Certificate) loadbytesJKS().getCertificate(alias);
			if (certificate == null) {
				throw new IllegalStateException("El almacen no contiene el certificado " + alias);
			}
			return certificate;
		} catch (ScspException e) {
			throw e;
		} catch (Exception e) {
			throw ScspException.getScspException(e, "0504", new String[] { "Error al obtener el certificado " + alias + ": " + e.getMessage() });
		}
	}

	/**
	 * The common name of the name, or null when it has none.
	 */
	public String getInfoX509(X500Name name) {
		RDN[] cn = name.getRDNs(BCStyle.CN);
		// Only the first CN, and the first value within that RDN, is returned.
		return cn.length == 0 ? null : IETFUtils.valueToString(cn[0].getFirst().getValue());
	}
}
