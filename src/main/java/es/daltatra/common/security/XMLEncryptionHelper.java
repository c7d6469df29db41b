package es.daltatra.common.security;

import es.daltatra.common.exceptions.ScspException;

import org.w3c.dom.Document;

/**
 * Decrypts the EncryptedData of a stored message. Not finished yet: the security work completes
 * it, and until then an encrypted message ends in ScspException 0313.
 */
public final class XMLEncryptionHelper {

	private XMLEncryptionHelper() {
	}

	public static void descifrarXML(Document document, String algorithm, byte[] key) throws ScspException {
		throw ScspException.getScspException("0313", new String[] { "El descifrado aun no esta disponible." });
	}
}
