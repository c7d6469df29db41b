/*
 * Assembles one WS-SecurityPolicy document as text and parses it into a Neethi Policy for Rampart.
 * getPolicy appends fixed fragments in document order: an asymmetric binding with X.509 tokens in
 * both directions, the suite picked by algorithmSuite, a signed body and optional encrypted
 * elements. It then appends the RampartConfig, which names the aliases, the password callback and
 * ScspCrypto for all three crypto roles. Values taken from the config are XML-escaped before
 * insertion, and the class keeps no state between calls.
 */
package es.daltatra.common.security;

import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;

import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyEngine;
import org.springframework.stereotype.Component;

/**
 * Builds the Rampart policy of a WS-Security call: the body signed with the user's key and, when
 * asked, the elements the xpath names encrypted for the encryption user, with the algorithm suite
 * of the service's algorithm. Keys, certificates and passwords come from the library's keystore
 * (ScspCrypto) and the ClavePrivada rows (ClavePrivadaPasswordCallback).
 */
@Component
public class PolicyBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Mode names are appended to this URI, so TOKEN with AlwaysToRecipient yields
	 * .../IncludeToken/AlwaysToRecipient.
	 */
	private static final String INCLUDE = "http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702/IncludeToken/";

	private static final String TOKEN = "<sp:X509Token sp:IncludeToken=\"" + INCLUDE
			+ "%s\"><wsp:Policy><sp:WssX509V3Token10/></wsp:Policy></sp:X509Token>";

	/**
	 * Both placeholders take the same role name, one for the opening tag and one for the closing
	 * tag, so the element always balances.
	 */
	private static final String CRYPTO = "<rampart:%s><rampart:crypto provider=\"" + ScspCrypto.class.getName()
			+ "\"/></rampart:%s>";

	public Policy getPolicy(PolicyDynamicConfig config) throws ScspException {
		// The root declares all three prefixes because every fragment appended later uses them and
		// the text is parsed only once, at the end.
		StringBuilder xml = new StringBuilder("<wsp:Policy xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\""
				+ " xmlns:sp=\"http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702\""
				+ " xmlns:rampart=\"http://ws.apache.org/rampart/policy\"><wsp:ExactlyOne><wsp:All>");
		xml.append("<sp:AsymmetricBinding><wsp:Policy>");
		xml.append("<sp:InitiatorToken><wsp:Policy>").append(String.format(TOKEN, "AlwaysToRecipient")).append("</wsp:Policy></sp:InitiatorToken>");
		xml.append("<sp:RecipientToken><wsp:Policy>").append(String.format(TOKEN, "AlwaysToInitiator")).append("</wsp:Policy></sp:RecipientToken>");
		// The returned name becomes the element itself, so an algorithm of aes256-cbc writes
		// <sp:Basic256/>.
		xml.append("<sp:AlgorithmSuite><wsp:Policy><sp:").append(algorithmSuite(config.getAlgoritmoEncriptacion()))
				.append("/></wsp:Policy></sp:AlgorithmSuite>");
		xml.append("<sp:Layout><wsp:Policy><sp:Lax/></wsp:Policy></sp:Layout></wsp:Policy></sp:AsymmetricBinding>");
		xml.append("<sp:Wss10><wsp:Policy><sp:MustSupportRefKeyIdentifier/><sp:MustSupportRefIssuerSerial/></wsp:Policy></sp:Wss10>");
		xml.append("<sp:SignedParts><sp:Body/></sp:SignedParts>");
		// Without encryption only the body signature applies; escaping keeps characters such as <
		// or & in the XPath from breaking the document.
		if (config.isEncryptionRequired()) {
			xml.append("<sp:EncryptedElements><sp:XPath>").append(StringEscapeUtils.escapeXml(config.getEncryptionXpathExpression()))
					.append("</sp:XPath></sp:EncryptedElements>");
		}
		xml.append("<rampart:RampartConfig><rampart:user>").append(StringEscapeUtils.escapeXml(config.getUser())).append("</rampart:user>");
		// Left out entirely when null, even when encryption is required.
		if (config.getEncryptionUser() != null) {
			xml.append("<rampart:encryptionUser>").append(StringEscapeUtils.escapeXml(config.getEncryptionUser())).append("</rampart:encryptionUser>");
		}
		xml.append("<rampart:passwordCallbackClass>").append(ClavePrivadaPasswordCallback.class.getName()).append("</rampart:passwordCallbackClass>");
		// All three roles read the one keystore through ScspCrypto.
		for (String crypto : new String[] { "signatureCrypto", "encryptionCrypto", "decryptionCrypto" }) {
			xml.append(String.format(CRYPTO, crypto, crypto));
		}
		xml.append("</rampart:RampartConfig></wsp:All></wsp:ExactlyOne></wsp:Policy>");
		// Malformed text, or a policy Neethi rejects, surfaces here and is wrapped as
		// ScspException 0504 carrying the cause's message.
		try {
			return PolicyEngine.getPolicy(AXIOMUtil.stringToOM(xml.toString()));
		} catch (Exception e) {
			throw ScspException.getScspException(e, "0504", new String[] { "Error al construir la politica de seguridad: " + e.getMessage() });
		}
	}

	/**
	 * The WS-SecurityPolicy suite of the service's algorithm: AES-256, triple DES or, by default,
	 * AES-128.
	 */
	private static String algorithmSuite(String algoritmo) {
		// Null reads as empty and falls through to Basic128; upper-casing lets des or Des match.
		String value = algoritmo == null ? "" : algoritmo.toUpperCase();
		// 256 is checked first, so a text holding both 256 and DES gives Basic256;
		// xmlenc#tripledes-cbc upper-cased holds DES and gives TripleDes.
		if (value.contains("256")) {
			return "Basic256";
		}
		return value.contains("DES") ? "TripleDes" : "Basic128";
	}
}
