/*
 * Checks certificate validation and certificate data extraction against the @firma server the
 * tests run. AFirmaCertificateValidator sends a certificate and returns the reply Document.
 * AfirmaHandler reads result, type, NIF, CIF, name and CA out of such a Document. Certificates are
 * made by Certificados.crear from a subject name and a validity window. Two tests edit
 * core_parametro_configuracion and restore it in finally, because the database is shared by later
 * tests.
 */
package es.daltatra.common.afirma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import es.daltatra.Certificados;
import es.daltatra.TestContext;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.exceptions.ScspException;

import java.security.cert.X509Certificate;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The certificate check against the stand-in @firma server.
 */
public class AfirmaTest {

	/**
	 * The person's subject carries a serial number holding a NIF; the sede's subject carries an
	 * organisation and an organisation-style serial number, which the server reports as a CIF.
	 */
	private static final String PERSONA = "CN=Ana Lopez Ruiz, SERIALNUMBER=00000001R, C=ES";
	private static final String SEDE = "CN=Sede de prueba, O=Ayuntamiento de Prueba, SERIALNUMBER=P0000000J, C=ES";

	/**
	 * Runnable cannot throw checked exceptions, so this interface lets the lambdas passed to
	 * assertCode call methods that declare throws Exception.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only if the call throws an ScspException with the given code; an AssertionError from
	 * fail escapes the catch and fails the test.
	 */
	private static void assertCode(String code, Call call) throws Exception {
		try {
			call.run();
			fail("Se esperaba " + code);
		} catch (ScspException e) {
			assertEquals(code, e.getScspCode());
		}
	}

	@Test
	public void eachHolderGetsItsOwnData() throws Exception {
		AfirmaHandler handler = TestContext.bean(AfirmaHandler.class);
		// The two numbers set where the validity window starts and ends relative to now; here the
		// certificate is already valid and stays so, and the result code read back is "0".
		Document persona = handler.getInfoCertificado(Certificados.crear(PERSONA, -1, 365));
		assertEquals("0", handler.extractResultado(persona));
		assertEquals("0", handler.extractTipo(persona));
		assertEquals("00000001R", handler.extractNifPersonaFromAfirmaResponse(persona));
		assertEquals("Ana Lopez Ruiz", handler.extractNombreCompleto(persona));
		assertEquals("AC de prueba", handler.extractCA(persona));

		Document sede = TestContext.bean(AFirmaCertificateValidator.class).validarCertificado(Certificados.crear(SEDE, -1, 365));
		assertEquals("1", handler.extractTipo(sede));
		assertEquals("P0000000J", handler.extractCifFromAfirmaResponse(sede));
		assertEquals("Sede de prueba", handler.extractNombreCompleto(sede));
		// The sede reply is type "1" and holds a CIF but no person NIF, so asking for the NIF
		// fails with 0372.
		assertCode("0372", () -> handler.extractNifPersonaFromAfirmaResponse(sede));
	}

	@Test
	public void validationTellsExpiredAndNotYetValid() throws Exception {
		AFirmaCertificateValidator validator = TestContext.bean(AFirmaCertificateValidator.class);
		AfirmaHandler handler = TestContext.bean(AfirmaHandler.class);
		// A window that ended in the past gives result "1", and one that starts in the future
		// gives "2".
		assertEquals("1", handler.extractResultado(validator.validarCertificado(Certificados.crear(PERSONA, -30, -1))));
		assertEquals("2", handler.extractResultado(validator.validarCertificado(Certificados.crear(PERSONA, 2, 30))));
		try {
			// A null certificate is rejected before any call, with 0372 and the validator's
			// MSG_CERT_NULL text.
			validator.validarCertificado(null);
			fail();
		} catch (ScspException e) {
			assertEquals("0372", e.getScspCode());
			assertEquals(AFirmaCertificateValidator.MSG_CERT_NULL, e.getMessage());
		}
	}

	@Test
	public void informationComesWithTheCertificateData() throws Exception {
		AFirmaCertificateValidator validator = TestContext.bean(AFirmaCertificateValidator.class);
		AfirmaHandler handler = TestContext.bean(AfirmaHandler.class);
		X509Certificate sede = Certificados.crear(SEDE, -1, 365);
		Document info = validator.obtenerInformacion(sede);
		assertEquals("P0000000J", handler.extractCifFromAfirmaResponse(info));
		assertEquals("Sede de prueba", handler.extractNombreCompleto(info));

		// Removing afirma.idAplicacion makes obtenerInformacion fail with 0504. The finally puts
		// the row back with its value, so tests run afterwards still find it.
		TestContext.sql("DELETE FROM core_parametro_configuracion WHERE nombre = 'afirma.idAplicacion'");
		try {
			assertCode("0504", () -> validator.obtenerInformacion(sede));
		} finally {
			TestContext.sql("INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.idAplicacion', 'daltatra.ejemplo')");
		}
	}

	@Test
	public void unreachableServerEndsInScspException() throws Exception {
		X509Certificate persona = Certificados.crear(PERSONA, -1, 365);
		String url = TestContext.bean(ParametroConfiguracionDao.class).select(AfirmaClient.PARAM_URL).getValor();
		// The test relies on the server URL being read from the parameter table at call time. The
		// old value is saved first and written back in finally.
		TestContext.sql("UPDATE core_parametro_configuracion SET valor = '" + TestContext.urlCerrada() + "' WHERE nombre = 'afirma.url'");
		try {
			assertCode("0101", () -> TestContext.bean(AFirmaCertificateValidator.class).validarCertificado(persona));
			// With the server unreachable, the validator reports 0101 while the handler reports
			// 0504.
			assertCode("0504", () -> TestContext.bean(AfirmaHandler.class).getInfoCertificado(persona));
		} finally {
			TestContext.sql("UPDATE core_parametro_configuracion SET valor = '" + url + "' WHERE nombre = 'afirma.url'");
		}
	}
}
