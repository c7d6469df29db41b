/*
 * STAND-IN: this is not the real remote data service (the emisor). It is a small SOAP server on
 * this machine that answers the library's petitions from what they carry, so that the library's
 * synchronous, asynchronous and solicitud calls can run here, with WS-Security and over HTTPS
 * with a client certificate when asked to. Start it with the README's command.
 */
package es.daltatra.stubs;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Estado;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.bean.common.Transmisiones;
import es.daltatra.common.binding.Marshaller;
import es.daltatra.common.binding.Unmarshaller;
import es.daltatra.common.config.BindingConfiguration;
import es.daltatra.common.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.callback.Callback;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSDataRef;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves the actions peticionSincrona (a Respuesta, estado 0003, one TransmisionDatos per
 * solicitud with an IdTransmision it assigns), peticionAsincrona (a ConfirmacionPeticion, estado
 * 0002, keeping the Respuesta it will give) and solicitudRespuesta (that Respuesta once its delay
 * has passed, else a Respuesta in estado 0002). A request it cannot read, an unknown action or
 * petition, or a certificate it does not serve gets a SOAP Fault.
 *
 * With seguridad set, a request carrying a WS-Security header must be signed by a certificate it
 * trusts; it decrypts what came encrypted, and answers signed by the emisor's key, encrypting
 * back for the signer the elements of the same names. Over HTTPS (startHttps) it asks the client
 * for a certificate it trusts.
 */
public class DatosServiceStub {

	public static final String PATH = "/datos";

	private final BindingConfiguration bindings = new BindingConfiguration();
	private final Marshaller marshaller = new Marshaller();
	private final Unmarshaller unmarshaller = new Unmarshaller();
	private final Set<String> certificados;
	private final long retardoMillis;
	private final AtomicLong secuencia = new AtomicLong();
	private final Map<String, Respuesta> pendientes = new ConcurrentHashMap<String, Respuesta>();
	private final Map<String, Long> listas = new ConcurrentHashMap<String, Long>();
	private HttpServer server;
	private KeyStore almacen;
	private char[] password;
	private String aliasEmisor;
	private Crypto crypto;

	/**
	 * @param certificados the certificate codes it serves
	 * @param retardoMillis how long an asynchronous petition takes to be ready
	 */
	public DatosServiceStub(Set<String> certificados, long retardoMillis) {
		this.certificados = certificados;
		this.retardoMillis = retardoMillis;
	}

	/**
	 * Settings: stub.port (8089), stub.certificados (EJEMPLO01, comma separated), stub.retardo
	 * (milliseconds, 2000); for WS-Security, stub.keystore (a JKS file or classpath resource),
	 * stub.keystore.password, stub.emisor and stub.emisor.password (the alias of its key and the
	 * key's password) and stub.confianza (the aliases whose certificates it trusts, comma
	 * separated).
	 */
	public static void main(String[] args) throws Exception {
		DatosServiceStub stub = new DatosServiceStub(
				new HashSet<String>(Arrays.asList(System.getProperty("stub.certificados", "EJEMPLO01").split(","))),
				Long.getLong("stub.retardo", 2000));
		String keystore = System.getProperty("stub.keystore");
		if (keystore != null) {
			KeyStore origen = KeyStore.getInstance("JKS");
			try (InputStream in = new File(keystore).exists() ? new FileInputStream(keystore) : DatosServiceStub.class.getResourceAsStream(keystore)) {
				origen.load(in, System.getProperty("stub.keystore.password").toCharArray());
			}
			stub.seguridad(origen, System.getProperty("stub.emisor"), System.getProperty("stub.emisor.password").toCharArray(),
					System.getProperty("stub.confianza").split(","));
		}
		System.out.println("Servicio de datos (stand-in) en " + stub.start(Integer.getInteger("stub.port", 8089)));
	}

	/**
	 * Takes from origen the emisor's key and the certificates of the aliases it trusts.
	 */
	public void seguridad(KeyStore origen, String aliasEmisor, char[] password, String... confianza) throws Exception {
		this.aliasEmisor = aliasEmisor;
		this.password = password;
		almacen = KeyStore.getInstance("JKS");
		almacen.load(null, null);
		almacen.setKeyEntry(aliasEmisor, origen.getKey(aliasEmisor, password), password, origen.getCertificateChain(aliasEmisor));
		for (String alias : confianza) {
			almacen.setCertificateEntry(alias, origen.getCertificate(alias));
		}
		Merlin merlin = new Merlin();
		merlin.setKeyStore(almacen);
		crypto = merlin;
	}

	/**
	 * Starts over HTTPS on the port, with the emisor's key, asking the client for a trusted
	 * certificate. Needs seguridad.
	 */
	public String startHttps(int port) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(almacen, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(almacen);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters parameters = ssl.getDefaultSSLParameters();
				parameters.setNeedClientAuth(true);
				params.setSSLParameters(parameters);
			}
		});
		server = https;
		server.createContext(PATH, this::handle);
		server.start();
		return "https://localhost:" + server.getAddress().getPort() + PATH;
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
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		int status = 200;
		String answer;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(in);
			NodeList seguridad = doc.getElementsByTagNameNS(WSConstants.WSSE_NS, WSConstants.WSSE_LN);
			X509Certificate firmante = null;
			Set<String> cifrados = new HashSet<String>();
			if (seguridad.getLength() > 0) {
				if (crypto == null) {
					throw new IllegalStateException("El servicio no admite WS-Security");
				}
				for (WSSecurityEngineResult result : new WSSecurityEngine().processSecurityHeader(doc, null, this::password, crypto, crypto)) {
					if (result.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE) != null
							&& ((Integer) result.get(WSSecurityEngineResult.TAG_ACTION) & WSConstants.SIGN) != 0) {
						firmante = (X509Certificate) result.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
					}
					@SuppressWarnings("unchecked")
					List<WSDataRef> refs = (List<WSDataRef>) result.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);
					if (refs != null && ((Integer) result.get(WSSecurityEngineResult.TAG_ACTION) & WSConstants.ENCR) != 0) {
						for (WSDataRef ref : refs) {
							cifrados.add(ref.getName().getLocalPart()); 
						}
					}
				}
				if (firmante == null) {
					throw new IllegalArgumentException("El mensaje no esta firmado");
				}
				seguridad.item(0).getParentNode().removeChild(seguridad.item(0));
			}
			SOAPEnvelope request = OMXMLBuilderFactory.createSOAPModelBuilder(
					new ByteArrayInputStream(XMLUtils.toOM(doc.getDocumentElement()).toString().getBytes("UTF-8")), "UTF-8").getSOAPEnvelope();
			OMElement body = request.getBody().getFirstElement();
			String version = version(body == null ? null : body.getNamespace().getNamespaceURI());
			answer = envelope(answer(action, version, body));
			if (firmante != null) {
				answer = proteger(answer, firmante, cifrados);
			}
		} catch (Exception e) {
			status = 500;
			answer = fault(e.getMessage());
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private void password(Callback[] callbacks) {
		for (Callback callback : callbacks) {
			((WSPasswordCallback) callback).setPassword(new String(password));
		}
	}

	/**
	 * Signs the answer's body with the emisor's key and encrypts for the signer the elements named
	 * in cifrados.
	 */
	private String proteger(String answer, X509Certificate firmante, Set<String> cifrados) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer.getBytes("UTF-8")));
		WSSecHeader header = new WSSecHeader();
		header.insertSecurityHeader(doc);
		WSSecSignature signature = new WSSecSignature();
		signature.setUserInfo(aliasEmisor, new String(password));
		signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
		signature.build(doc, crypto, header);
		List<WSEncryptionPart> parts = new ArrayList<WSEncryptionPart>();
		for (String nombre : cifrados) {
			NodeList elements = doc.getElementsByTagNameNS("*", nombre);
			for (int i = 0; i < elements.getLength(); i++) {
				parts.add(new WSEncryptionPart(nombre, elements.item(i).getNamespaceURI(), "Element"));
			}
		}
		if (!parts.isEmpty()) {
			WSSecEncrypt encrypt = new WSSecEncrypt();
			encrypt.setUseThisCert(firmante);
			encrypt.setKeyIdentifierType(WSConstants.ISSUER_SERIAL);
			encrypt.setParts(parts);
			encrypt.build(doc, crypto, header);
		}
		return XMLUtils.toOM(doc.getDocumentElement()).toString();
	}

	private OMElement answer(String action, String version, OMElement body) throws Exception {
		if (action.endsWith("solicitudRespuesta")) {
			SolicitudRespuesta solicitud = (SolicitudRespuesta) unmarshaller.unmarshall(body,
					bindings.getBinding(version, BindingConfiguration.SOLICITUD), SolicitudRespuesta.class);
			String id = solicitud.getAtributos().getIdPeticion();
			Respuesta respuesta = pendientes.get(id);
			if (respuesta == null) {
				throw new IllegalArgumentException("No existe la peticion " + id);
			}
			if (System.currentTimeMillis() < listas.get(id)) {
				respuesta = new Respuesta();
				respuesta.setAtributos(atributos(solicitud.getAtributos(), "0002", "En proceso"));
			}
			return marshaller.marshall(bindings.getBinding(version, BindingConfiguration.RESPUESTA), respuesta);
		}
		boolean sincrona = action.endsWith("peticionSincrona");
		if (!sincrona && !action.endsWith("peticionAsincrona")) {
			throw new IllegalArgumentException("Accion desconocida: " + action);
		}
		Peticion peticion = (Peticion) unmarshaller.unmarshall(body,
				bindings.getBinding(version, BindingConfiguration.PETICION), Peticion.class);
		String certificado = peticion.getAtributos().getCodigoCertificado();
		if (!certificados.contains(certificado)) {
			throw new IllegalArgumentException("Certificado no servido: " + certificado);
		}
		Respuesta respuesta = respuesta(peticion);
		if (sincrona) {
			return marshaller.marshall(bindings.getBinding(version, BindingConfiguration.RESPUESTA), respuesta);
		}
		pendientes.put(peticion.getAtributos().getIdPeticion(), respuesta);
		listas.put(peticion.getAtributos().getIdPeticion(), System.currentTimeMillis() + retardoMillis);
		ConfirmacionPeticion confirmacion = new ConfirmacionPeticion();
		confirmacion.setAtributos(atributos(peticion.getAtributos(), "0002", "En proceso"));
		confirmacion.getAtributos().setNumElementos(peticion.getSolicitudes().getSolicitudTransmision().size());
		return marshaller.marshall(bindings.getBinding(version, BindingConfiguration.CONFIRMACION), confirmacion);
	}

	private Respuesta respuesta(Peticion peticion) {
		Respuesta respuesta = new Respuesta();
		respuesta.setAtributos(atributos(peticion.getAtributos(), "0003", "Tramitada"));
		respuesta.setTransmisiones(new Transmisiones());
		for (SolicitudTransmision solicitud : peticion.getSolicitudes().getSolicitudTransmision()) {
			TransmisionDatos datos = new TransmisionDatos();
			datos.setDatosGenericos(solicitud.getDatosGenericos());
			datos.setDatosEspecificos(solicitud.getDatosEspecificos());
			datos.getDatosGenericos().getTransmision().setIdTransmision(String.format("TRANS%08d", secuencia.incrementAndGet()));
			datos.getDatosGenericos().getTransmision().setFechaGeneracion(DateUtils.parseISO8601(new Date()));
			respuesta.getTransmisiones().getTransmisionDatos().add(datos);
		}
		respuesta.getAtributos().setNumElementos(respuesta.getTransmisiones().getTransmisionDatos().size());
		return respuesta;
	}

	private Atributos atributos(Atributos pedidos, String codigo, String literal) {
		Atributos atributos = new Atributos();
		atributos.setIdPeticion(pedidos.getIdPeticion());
		atributos.setCodigoCertificado(pedidos.getCodigoCertificado());
		atributos.setTimeStamp(DateUtils.parseISO8601(new Date()));
		Estado estado = new Estado();
		estado.setCodigoEstado(codigo);
		estado.setLiteralError(literal);
		estado.setTiempoEstimadoRespuesta("0002".equals(codigo) ? 1 : 0);
		atributos.setEstado(estado);
		return atributos;
	}

	private String version(String namespace) {
		for (Map.Entry<String, Map<String, String>> entry : bindings.getBindingsConfiguration().entrySet()) {
			if (entry.getValue().containsValue(namespace)) {
				return entry.getKey();
			}
		}
		throw new IllegalArgumentException("Mensaje no reconocido: " + namespace);
	}

	private static String envelope(OMElement content) throws Exception {
		SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
		SOAPEnvelope envelope = factory.getDefaultEnvelope();
		envelope.getBody().addChild(content);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		envelope.serialize(out);
		return out.toString("UTF-8");
	}

	private static String fault(String message) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>soapenv:Client</faultcode><faultstring>" + StringEscapeUtils.escapeXml(String.valueOf(message))
				+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}
}
