/*
 * Generates throwaway X.509 certificates on demand for tests whose checks depend on validity
 * dates.
 */
package es.daltatra;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Certificates for the tests, issued by "AC de prueba".
 */
public final class Certificados {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	public static final long DIA = 86400000L;

	private Certificados() {
	}

	/**
	 * A certificate of subject valid from desde to hasta, in days from now.
	 */
	public static X509Certificate crear(String subject, int desde, int hasta) throws Exception {
		// A fresh 2048-bit RSA pair is made on each call, and the certificate is signed with that
		// same pair's private key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		long now = System.currentTimeMillis();
		// desde and hasta are int, but multiplying by the long DIA is done in long, so it cannot
		// overflow; crear(s, -2, -1) gives a certificate that expired a day ago. The serial number
		// is the current time in milliseconds.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=AC de prueba, C=ES"),
				BigInteger.valueOf(now), new Date(now + desde * DIA), new Date(now + hasta * DIA), new X500Name(subject),
				pair.getPublic());
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
	}
}
