/*
 * Checks that outgoing calls honour the host, port, exclusion list and credentials held by the
 * shared ProxyManager bean. Each test sets these values and resets them to "none" in finally, so
 * other tests run without a proxy. The first test puts PROXY01 at a closed port and points the
 * proxy at the data service, so an answer shows the call went through the proxy. The second puts
 * an in-process HttpServer that demands Basic credentials in front of the @firma validation call.
 */
package es.daltatra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import es.daltatra.Certificados;
import es.daltatra.TestContext;
import es.daltatra.common.afirma.AFirmaCertificateValidator;
import es.daltatra.common.afirma.AfirmaHandler;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.example.Example;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/**
 * Calls through an HTTP proxy: the stand-in data service acts as one, where a service at a closed
 * port answers only when the call goes through it.
 */
public class ProxyManagerTest {

	@Test
	public void callGoesThroughTheProxyUnlessTheHostIsExcluded() throws Exception {
		ProxyManager proxy = TestContext.bean(ProxyManager.class);
		// "none" is the value the bean holds when no proxy is set; the test requires starting from
		// it.
		assertEquals("none", proxy.getHost());
		String stub = TestContext.bean(es.daltatra.common.dao.ServicioDao.class).select(Example.CERTIFICADO).getUrlSincrona();
		TestContext.servicio("PROXY01", TestContext.urlCerrada());
		proxy.setHost("localhost");
		proxy.setPort(stub.replaceAll(".*:(\\d+)/.*", "$1"));
		try {
			String id = TestContext.cliente().getIDPeticion("PROXY01");
			es.daltatra.bean.common.Peticion peticion = Example.peticion(id, 1);
			peticion.getAtributos().setCodigoCertificado("PROXY01");
			// The code is set both on the Atributos and on the first solicitud's transmision, so
			// every part of the petition names PROXY01.
			peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosGenericos().getTransmision().setCodigoCertificado("PROXY01");
			// PROXY01's own URL is closed, so getting back the same IdPeticion shows the request
			// was routed through the proxy.
			assertEquals(id, TestContext.cliente().realizaPeticionSincrona(peticion).getAtributos().getIdPeticion());

			// The list now excludes localhost, so the call goes straight to the closed port and is
			// expected to fail with 0101.
			proxy.setNonHostsProxy("otro.host|localhost*");
			// A fresh IdPeticion keeps the second call from reusing the first petition's id.
			peticion.getAtributos().setIdPeticion(TestContext.cliente().getIDPeticion("PROXY01"));
			try {
				TestContext.cliente().realizaPeticionSincrona(peticion);
				fail();
			} catch (ScspException e) {
				assertEquals("0101", e.getScspCode());
			}
		} finally {
			proxy.setHost("none");
			proxy.setPort("none");
			proxy.setNonHostsProxy("none");
		}
	}

	/**
	 * A proxy that asks for Basic authentication and passes the call on to the @firma stand-in.
	 */
	@Test
	public void afirmaCallAuthenticatesAtTheProxyWithUserAndPassword() throws Exception {
		// Basic authentication sends "Basic " plus the Base64 of "user:password", which is what
		// the client must put in Proxy-Authorization.
		String credenciales = "Basic " + Base64.getEncoder().encodeToString("usuario:clave".getBytes("UTF-8"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The body is read before the header check. With the right credentials, the request is
		// forwarded and the upstream answer relayed with status 200. Otherwise the handler answers
		// 407 with a Proxy-Authenticate challenge and no body (length -1), prompting the client to
		// retry with credentials.
		server.createContext("/", exchange -> {
			byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			if (credenciales.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				// A request sent to a proxy carries an absolute URI, so it can be opened directly
				// as the destination URL.
				HttpURLConnection destino = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection();
				destino.setDoOutput(true);
				destino.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
				destino.getOutputStream().write(body);
				body = IOUtils.toByteArray(destino.getInputStream());
				// Copying Content-Type both ways keeps the SOAP message and its answer readable at
				// each end.
				exchange.getResponseHeaders().set("Content-Type", destino.getContentType());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
			}
			exchange.close();
		});
		server.start();
		ProxyManager proxy = TestContext.bean(ProxyManager.class);
		proxy.setHost("localhost");
		proxy.setPort(Integer.toString(server.getAddress().getPort()));
		proxy.setUser("usuario");
		proxy.setPassword("clave");
		try {
			Document doc = TestContext.bean(AFirmaCertificateValidator.class)
					.validarCertificado(Certificados.crear("CN=Ana Lopez Ruiz, SERIALNUMBER=00000001R, C=ES", -1, 365));
			// Resultado "0" shows the validation answer came back through the authenticating
			// proxy.
			assertEquals("0", TestContext.bean(AfirmaHandler.class).extractResultado(doc));
		} finally {
			proxy.setHost("none");
			proxy.setPort("none");
			proxy.setUser("none");
			proxy.setPassword("none");
			// Stopping with a delay of 0 closes the proxy at once after the fields are reset.
			server.stop(0);
		}
	}
}
