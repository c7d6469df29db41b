/*
 * Checks WS-Security signing, XML encryption of a selected element, signer authorisation and SSL
 * client certificates on calls to the data service. servicios runs once before all tests and
 * registers SEGURO01 and CIFRADO01 at the example certificate's URL, both signed with the
 * "requirente" key. It gives CIFRADO01 an encryption key and an XPath that selects the Titular
 * element, and adds two cesionarios with different authorisation. The tests rely on that shared
 * database state. peticion builds a one-solicitud petition for a given code and solicitante, and
 * falla sends it expecting an ScspException.
 */
package es.daltatra.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.client.ClienteUnico;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.example.Example;
import es.daltatra.stubs.DatosServiceStub;

import java.io.File;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WS-Security and SSL client certificates against the stand-in data service.
 */
public class SeguridadTest {

	@BeforeClass
	public static void servicios() throws Exception {
		// Both new codes reuse the endpoint already configured for the example certificate.
		String url = TestContext.bean(ServicioDao.class).select(Example.CERTIFICADO).getUrlSincrona();
		TestContext.servicio("SEGURO01", url);
		TestContext.servicio("CIFRADO01", url);
		TestContext.sql("UPDATE core_servicio SET tipoSeguridad = 'WS-Security', "
				+ "claveFirma = (SELECT id FROM core_clave_privada WHERE alias = 'requirente') WHERE codCertificado IN ('SEGURO01', 'CIFRADO01')",
				"UPDATE core_servicio SET claveCifrado = (SELECT id FROM core_clave_publica WHERE alias = 'emisor'), "
						+ "xpathCifradoSincrono = '//*[local-name()=''Titular'']', algoritmocifrado = 'AES128' WHERE codCertificado = 'CIFRADO01'",
				"INSERT INTO core_organismo_cesionario (nombre, cif, bloqueado) VALUES ('Organismo intruso', 'B40000001', FALSE)",
				"INSERT INTO core_organismo_cesionario (nombre, cif, bloqueado) VALUES ('Organismo sin autorizacion', 'B50000001', FALSE)",
				"INSERT INTO core_clave_privada (alias, nombre, password, numeroSerie, interoperabilidad) VALUES ('intruso', 'Intruso', 'intruso', '2', FALSE)",
				"INSERT INTO core_req_serv_org_cesionario (servicio, organismo) SELECT s.id, o.id FROM core_servicio s, core_organismo_cesionario o "
						+ "WHERE s.codCertificado IN ('SEGURO01', 'CIFRADO01') AND o.cif = 'Q0000000J'",
				"INSERT INTO core_req_serv_org_cesionario (servicio, organismo, clavefirma) SELECT s.id, o.id, k.id "
						+ "FROM core_servicio s, core_organismo_cesionario o, core_clave_privada k "
						+ "WHERE s.codCertificado = 'SEGURO01' AND o.cif = 'B40000001' AND k.alias = 'intruso'");
	}

	/**
	 * The IdPeticion is requested for the given code, and the solicitante is set on the first
	 * solicitud only.
	 */
	private static Peticion peticion(String certificado, String solicitante) throws Exception {
		Peticion peticion = Example.peticion(TestContext.cliente().getIDPeticion(certificado), 1);
		peticion.getAtributos().setCodigoCertificado(certificado);
		peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosGenericos().getSolicitante().setIdentificadorSolicitante(solicitante);
		return peticion;
	}

	/**
	 * fail() throws an AssertionError, which this catch does not take, so a call that succeeds
	 * fails the test. The return null only satisfies the compiler.
	 */
	private static ScspException falla(Peticion peticion) throws Exception {
		try {
			TestContext.cliente().realizaPeticionSincrona(peticion);
			fail();
			return null;
		} catch (ScspException e) {
			return e;
		}
	}

	@Test
	public void signedPetitionIsVerifiedAndAnswered() throws Exception {
		Respuesta respuesta = TestContext.cliente().realizaPeticionSincrona(peticion("SEGURO01", "Q0000000J"));
		// Estado 0003 is the code the data service gives a processed synchronous answer.
		assertEquals("0003", respuesta.getAtributos().getEstado().getCodigoEstado());
		assertEquals("Titular de ejemplo 0", respuesta.getTransmisiones().getTransmisionDatos().get(0).getDatosGenericos().getTitular().getNombreCompleto());
	}

	@Test
	public void encryptedPartTravelsEncryptedAndIsRecoveredDecrypted() throws Exception {
		ClienteUnico cliente = TestContext.cliente();
		Peticion peticion = peticion("CIFRADO01", "Q0000000J");
		String id = peticion.getAtributos().getIdPeticion();
		Respuesta respuesta = cliente.realizaPeticionSincrona(peticion);
		assertEquals("Titular de ejemplo 0", respuesta.getTransmisiones().getTransmisionDatos().get(0).getDatosGenericos().getTitular().getNombreCompleto());

		// The Token row with message type 3 for this petition is read directly, to see the form in
		// which the message was stored.
		String datos = (String) TestContext.bean(ServicioDao.class).getSessionFactory().openSession()
				.createQuery("select datos from Token where peticion.idPeticion = :id and tipoMensaje.tipo = 3").setParameter("id", id).uniqueResult();
		assertTrue(datos.contains("CipherValue"));
		assertTrue(!datos.contains("Titular de ejemplo 0"));
		assertEquals("Titular de ejemplo 0", cliente.recuperaRespuesta(id).getTransmisiones().getTransmisionDatos().get(0)
				.getDatosGenericos().getTitular().getNombreCompleto());

		// Clearing the key column leaves the stored data undecryptable, which recuperaRespuesta
		// must report rather than return ciphertext.
		TestContext.sql("UPDATE core_token_data SET clave = NULL WHERE idpeticion = '" + id + "'");
		try {
			cliente.recuperaRespuesta(id);
			fail();
		} catch (ScspException e) {
			assertTrue(e.getMessage().contains("La clave o el algoritmo de cifrado son nulos"));
		}
	}

	@Test
	public void unauthorisedOrUntrustedSignersAreRefused() throws Exception {
		Peticion sinAutorizacion = peticion("SEGURO01", "B50000001");
		assertEquals("0301", falla(sinAutorizacion).getScspCode());
		assertEquals(null, TestContext.bean(PeticionRespuestaDao.class).select(sinAutorizacion.getAtributos().getIdPeticion()));

		Peticion intruso = peticion("SEGURO01", "B40000001");
		falla(intruso);
		assertEquals("0101", TestContext.bean(PeticionRespuestaDao.class).select(intruso.getAtributos().getIdPeticion()).getEstado());
		assertEquals("Fault", TestContext.cliente().recuperaFault(intruso.getAtributos().getIdPeticion()).getLocalName());
	}

	@Test
	public void sslClientCertificateIsOfferedWhenTheRequirenteHasOne() throws Exception {
		// This instance serves only SSL01 with no delay. seguridad gives it the "emisor" key and
		// trusts only the "requirente" certificate, and startHttps(0) picks a free port and
		// requires a client certificate.
		DatosServiceStub https = new DatosServiceStub(Collections.singleton("SSL01"), 0);
		https.seguridad(TestContext.almacen(), "emisor", "emisor".toCharArray(), "requirente");
		TestContext.servicio("SSL01", https.startHttps(0));
		// These JVM-wide properties make the client trust the server's certificate from the same
		// keystore file; they stay set after the test.
		System.setProperty("javax.net.ssl.trustStore", new File(Example.class.getResource("/ejemplo.jks").toURI()).getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "ejemplo");
		try {
			// While the requirente key is not flagged for interoperabilidad, the call is expected
			// to fail with 0101. After the flag is set the same call succeeds, and B50000001 is
			// still expected to fail with 0101.
			assertEquals("0101", falla(peticion("SSL01", "Q0000000J")).getScspCode());
			TestContext.sql("UPDATE core_clave_privada SET interoperabilidad = TRUE WHERE alias = 'requirente'");
			Respuesta respuesta = TestContext.cliente().realizaPeticionSincrona(peticion("SSL01", "Q0000000J"));
			assertEquals("0003", respuesta.getAtributos().getEstado().getCodigoEstado());
			assertEquals("0101", falla(peticion("SSL01", "B50000001")).getScspCode());
		} finally {
			// Resetting the flag and stopping the server in finally keeps later tests from
			// offering the client certificate or hitting a dead port.
			TestContext.sql("UPDATE core_clave_privada SET interoperabilidad = FALSE WHERE alias = 'requirente'");
			https.stop();
		}
	}
}
