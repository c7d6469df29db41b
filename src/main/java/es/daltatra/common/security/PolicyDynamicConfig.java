/*
 * Plain mutable holder read by PolicyBuilder.getPolicy; the setters do no checks, so the strings
 * start null and encryptionRequired starts false until set.
 */
package es.daltatra.common.security;

import java.io.Serializable;

/**
 * What the WS-Security policy of one call needs: the signing alias, and whether, for whom and
 * what to encrypt, with which algorithm.
 */
public class PolicyDynamicConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Decides only whether the XPath is written; encryptionUser is emitted whenever it is
	 * non-null, whatever this flag says.
	 */
	private boolean encryptionRequired;
	private String encryptionUser;
	private String encryptionXpathExpression;
	/**
	 * The alias Rampart signs with, written into rampart:user.
	 */
	private String user;
	/**
	 * Matched by substring, not exactly: any text containing 256 or DES picks those suites, and
	 * the rest get Basic128.
	 */
	private String algoritmoEncriptacion;

	public boolean isEncryptionRequired() {
		return encryptionRequired;
	}

	public void setEncryptionRequired(boolean encryptionRequired) {
		this.encryptionRequired = encryptionRequired;
	}

	public String getEncryptionUser() {
		return encryptionUser;
	}

	public void setEncryptionUser(String encryptionUser) {
		this.encryptionUser = encryptionUser;
	}

	public String getEncryptionXpathExpression() {
		return encryptionXpathExpression;
	}

	public void setEncryptionXpathExpression(String encryptionXpathExpression) {
		this.encryptionXpathExpression = encryptionXpathExpression;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAlgoritmoEncriptacion() {
		return algoritmoEncriptacion;
	}

	public void setAlgoritmoEncriptacion(String algoritmoEncriptacion) {
		this.algoritmoEncriptacion = algoritmoEncriptacion;
	}
}
