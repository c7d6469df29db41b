package es.daltatra.common.security;

import es.daltatra.common.exceptions.ScspException;

import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.encryption.XMLCipher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Decrypts in place the EncryptedData of a stored message with its symmetric key.
 */
public final class XMLEncryptionHelper {

	private static final String XMLENC = "http://www.w3.org/2001/04/xmlenc#";

	private XMLEncryptionHelper() {
	}

	/**
	 * @param algorithm the XML Encryption URI of the data's algorithm, such as
	 *            http://www.w3.org/2001/04/xmlenc#aes128-cbc
	 */
	public static void descifrarXML(Document document, String algorithm, byte[] key) throws ScspException {
		try {
			org.apache.xml.security.Init.init();
			String jce = algorithm.contains("tripledes") ? "DESede" : "AES";
			NodeList encrypted = document.getElementsByTagNameNS(XMLENC, "EncryptedData");
			while (encrypted.getLength() > 0) {
				XMLCipher cipher = XMLCipher.getInstance(algorithm);
				cipher.init(XMLCipher.DECRYPT_MODE, new SecretKeySpec(key, jce));
				cipher.doFinal(document, (Element) encrypted.item(0));
			}
		} catch (Exception e) {
			throw ScspException.getScspException(e, "0313", new String[] { "Error al descifrar el mensaje: " + e.getMessage() });
		}
	}
}
