/*
 * STAND-IN: this is not the real @firma validation server. It is a small SOAP server on this
 * machine that computes its answer from the certificate in the request, so that the library's
 * certificate check can run here. Start it with the README's command.
 */
package es.daltatra.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the ValidarCertificado request (mensajeEntrada) with a mensajeSalida. It validates the
 * certificate's dates (resultado 0 valid, 1 expired, 2 not yet valid) and, with obtenerInfo
 * "true", adds its information; with any other value it gives the validation alone. The information
 * fields: clasificacion (1 when the subject names an organisation, with its NIF-CIF; else 0, with
 * NIFResponsable), NombreApellidosResponsable (the subject's CN) and idEmisor (the issuer's CN),
 * the NIFs taken from the subject's SERIALNUMBER. A request it cannot read gets an Excepcion.
 */
public class AfirmaStub {

	public static final String PATH = "/afirma";

	private HttpServer server;

	/**
	 * Setting: stub.afirma.port (8090).
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("Servidor @firma (stand-in) en " + new AfirmaStub().start(Integer.getInteger("stub.afirma.port", 8090)));
	}

	/**
	 * Starts on the port (0 takes a free one) and returns the URL to call.
	 */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String salida;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(in);
			salida = "<mensajeSalida><respuesta>" + responder(request) + "</respuesta></mensajeSalida>";
		} catch (Exception e) {
			salida = "<mensajeSalida><respuesta><Excepcion><codigoError>COD_001</codigoError><descripcion>"
					+ StringEscapeUtils.escapeXml(String.valueOf(e.getMessage())) + "</descripcion></Excepcion></respuesta></mensajeSalida>";
		}
		byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ salida + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private String responder(Document request) throws Exception {
		String certificado = texto(request, "certificado");
		if (certificado == null || certificado.isEmpty()) {
			throw new IllegalArgumentException("La peticion no contiene el certificado");
		}
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificado.trim())));
		StringBuilder out = new StringBuilder();
		String resultado = "0";
		String descripcion = "Certificado valido";
		try {
			x509.checkValidity();
		} catch (CertificateExpiredException e) {
			resultado = "1";
			descripcion = "Certificado caducado";
		} catch (CertificateNotYetValidException e) {
			resultado = "2";
			descripcion = "Certificado aun no valido";
		}
		out.append("<ResultadoValidacion><resultado>").append(resultado).append("</resultado><descResultado>")
				.append(descripcion).append("</descResultado></ResultadoValidacion>");
		if (!"true".equals(texto(request, "obtenerInfo"))) {
			return out.toString();
		}
		X500Name subject = X500Name.getInstance(x509.getSubjectX500Principal().getEncoded());
		boolean organizacion = valor(subject, BCStyle.O) != null;
		out.append("<InfoCertificado>");
		campo(out, "clasificacion", organizacion ? "1" : "0");
		campo(out, organizacion ? "NIF-CIF" : "NIFResponsable", valor(subject, BCStyle.SERIALNUMBER));
		campo(out, "NombreApellidosResponsable", valor(subject, BCStyle.CN));
		campo(out, "idEmisor", valor(X500Name.getInstance(x509.getIssuerX500Principal().getEncoded()), BCStyle.CN));
		return out.append("</InfoCertificado>").toString();
	}

	private static void campo(StringBuilder out, String id, String valor) {
		if (valor != null) {
			out.append("<Campo><idCampo>").append(id).append("</idCampo><valorCampo>")
					.append(StringEscapeUtils.escapeXml(valor)).append("</valorCampo></Campo>");
		}
	}

	private static String valor(X500Name name, ASN1ObjectIdentifier oid) {
		RDN[] rdns = name.getRDNs(oid);
		return rdns.length == 0 ? null : ((ASN1String) rdns[0].getFirst().getValue()).getString();
	}

	private static String texto(Document doc, String localName) {
		return doc.getElementsByTagNameNS("*", localName).getLength() == 0 ? null
				: doc.getElementsByTagNameNS("*", localName).item(0).getTextContent();
	}
}
