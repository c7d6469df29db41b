package es.daltatra.common.pdf.handler.sign;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Signs a PDF with a detached CMS signature. Not finished yet: the receipts work completes it.
 */
public class PdfSignature {

	public ByteArrayOutputStream signDetached(PrivateKey key, X509Certificate certificate, byte[] pdf) {
		throw new UnsupportedOperationException("La firma de justificantes aun no esta disponible.");
	}
}
