/*
 * Signs a PDF in one pass: it loads the bytes, adds a signature dictionary, and lets PDFBox call
 * back for the CMS bytes over the document content. The result is then written as an incremental
 * update. The certificate both names the signer and travels inside the CMS blob.
 */
package es.daltatra.common.pdf.handler.sign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs a PDF with a detached CMS (PKCS#7) signature of the key, carrying its certificate.
 */
public class PdfSignature {

	public ByteArrayOutputStream signDetached(PrivateKey key, X509Certificate certificate, byte[] pdf) throws IOException {
		try (PDDocument document = PDDocument.load(pdf)) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setName(certificate.getSubjectX500Principal().getName());
			signature.setSignDate(Calendar.getInstance());
			// PDFBox calls this interface during saveIncremental, not here, and the IOException
			// thrown inside it surfaces from that save.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
					generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), certificate));
					generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
					// false makes the CMS detached, so the signed content is not embedded,
					// matching the adbe.pkcs7.detached subfilter.
					return generator.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
				} catch (Exception e) {
					throw new IOException("Error al firmar el justificante: " + e.getMessage(), e);
				}
			});
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Incremental saving appends the signature after the loaded bytes instead of rewriting
			// the file.
			document.saveIncremental(out);
			return out;
		}
	}
}
