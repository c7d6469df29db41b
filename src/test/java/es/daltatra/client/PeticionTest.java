/*
 * Sends petitions through the shared client from TestContext to the example certificate's service.
 * It checks both the returned data and the ScspException codes raised for rule breaks and send
 * failures. Each test asks getIDPeticion for fresh ids, so records the client keeps by petition id
 * never clash between tests. Petitions come from Example.peticion, whose second argument sets how
 * many solicitudes it holds. The helper assertCode passes only when the send throws an
 * ScspException with the expected code.
 */
package es.daltatra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.common.binding.Marshaller;
import es.daltatra.common.config.BindingConfiguration;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.xpath.XpathManager;
import es.daltatra.example.Example;

import org.apache.axiom.om.OMElement;
import org.junit.Test;

/**
 * Synchronous and asynchronous petitions through ClienteUnico to the stand-in data service.
 */
public class PeticionTest {

	/**
	 * Every petition id in these tests comes from the client for the example certificate, so each
	 * send starts with a petition id no earlier test has used.
	 */
	private static String nuevoId() throws Exception {
		return TestContext.cliente().getIDPeticion(Example.CERTIFICADO);
	}

	/**
	 * The flag picks realizaPeticionSincrona or realizaPeticionAsincrona. A send that succeeds
	 * reaches fail, whose AssertionError is not an ScspException, so the catch below does not hide
	 * it.
	 */
	private static void assertCode(String code, Peticion peticion, boolean sincrona) throws Exception {
		try {
			if (sincrona) {
				TestContext.cliente().realizaPeticionSincrona(peticion);
			} else {
				TestContext.cliente().realizaPeticionAsincrona(peticion);
			}
			fail("Se esperaba " + code);
		} catch (ScspException e) {
			assertEquals(code, e.getScspCode());
		}
	}

	@Test
	public void synchronousPetitionReturnsTheDataSentWithTheTransmissionId() throws Exception {
		String id = nuevoId();
		// One solicitud, sent synchronously; the response must echo the same petition id in its
		// attributes and in the solicitud's IdSolicitud.
		Respuesta respuesta = TestContext.cliente().realizaPeticionSincrona(Example.peticion(id, 1));
		assertEquals(id, respuesta.getAtributos().getIdPeticion());
		assertEquals("0003", respuesta.getAtributos().getEstado().getCodigoEstado());
		TransmisionDatos datos = respuesta.getTransmisiones().getTransmisionDatos().get(0);
		assertEquals("Titular de ejemplo 0", datos.getDatosGenericos().getTitular().getNombreCompleto());
		assertEquals("Ana Lopez Ruiz", datos.getDatosGenericos().getSolicitante().getFuncionario().getNombreCompletoFuncionario());
		assertEquals(id, datos.getDatosGenericos().getTransmision().getIdSolicitud());
		// The transmission id is filled in on the answering side and only its TRANS prefix is
		// checked, while the solicitud id must equal the petition id.
		assertTrue(datos.getDatosGenericos().getTransmision().getIdTransmision().startsWith("TRANS"));
	}

	@Test
	public void synchronousPetitionRulesAreCheckedBeforeSending() throws Exception {
		String id = nuevoId();
		// Two solicitudes sent synchronously fail with 0237. The assertNull shows the check runs
		// before any PeticionRespuesta row is stored for that id.
		assertCode("0237", Example.peticion(id, 2), true);
		assertNull(TestContext.bean(PeticionRespuestaDao.class).select(id));

		Peticion sinCertificado = Example.peticion(nuevoId(), 1);
		// Clearing the certificate code is caught by the client itself, with code 0402 and a fixed
		// message naming CodigoCertificado.
		sinCertificado.getAtributos().setCodigoCertificado(null);
		try {
			TestContext.cliente().realizaPeticionSincrona(sinCertificado);
			fail();
		} catch (ScspException e) {
			assertEquals("0402", e.getScspCode());
			assertEquals("No se ha definido el valor de CodigoCertificado en la peticion", e.getMessage());
		}
	}

	@Test
	public void asynchronousPetitionIsConfirmedWithGeneratedSolicitudIds() throws Exception {
		String id = nuevoId();
		Peticion peticion = Example.peticion(id, 3);
		// The client writes the solicitud ids it generates back into the same Peticion object,
		// which is why the loop below reads them from peticion and not from the confirmation.
		ConfirmacionPeticion confirmacion = TestContext.cliente().realizaPeticionAsincrona(peticion);
		assertEquals("0002", confirmacion.getAtributos().getEstado().getCodigoEstado());
		assertEquals(id, confirmacion.getAtributos().getIdPeticion());
		// Generated ids are the petition id, then "000", then the solicitud's index. For example,
		// with id "P1" and three solicitudes they are P10000, P10001 and P10002; the concatenation
		// gives four digits only while the index is below 10.
		for (int i = 0; i < 3; i++) {
			SolicitudTransmision solicitud = peticion.getSolicitudes().getSolicitudTransmision().get(i);
			assertEquals(id + "000" + i, solicitud.getDatosGenericos().getTransmision().getIdSolicitud());
		}

		// Solicitud ids set to the empty string are treated like unset ones and regenerated, so
		// the second one becomes the petition id plus "0001".
		Peticion idsVacios = Example.peticion(nuevoId(), 2);
		for (SolicitudTransmision solicitud : idsVacios.getSolicitudes().getSolicitudTransmision()) {
			solicitud.getDatosGenericos().getTransmision().setIdSolicitud("");
		}
		TestContext.cliente().realizaPeticionAsincrona(idsVacios);
		assertEquals(idsVacios.getAtributos().getIdPeticion() + "0001",
				idsVacios.getSolicitudes().getSolicitudTransmision().get(1).getDatosGenericos().getTransmision().getIdSolicitud());
	}

	@Test
	public void basicClientShortFormCallsWithoutAService() throws Exception {
		String id = nuevoId();
		Peticion peticion = Example.peticion(id, 1);
		// The petition is marshalled by hand with the certificate's request binding and posted to
		// the service's synchronous URL and action, so ClienteUnico takes no part; the test sets
		// the solicitud id to the petition id itself.
		peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosGenericos().getTransmision().setIdSolicitud(id);
		OMElement request = TestContext.bean(Marshaller.class)
				.marshall(TestContext.bean(BindingConfiguration.class).getBindingPeticion(Example.CERTIFICADO), peticion);
		Servicio servicio = TestContext.bean(ServicioDao.class).select(Example.CERTIFICADO);
		BasicServiceClient client = TestContext.bean(BasicServiceClient.class);
		OMElement respuesta = client.sendReceive(request, servicio.getActionSincrona(), servicio.getUrlSincrona(), true);
		// The service's reply is searched by element name at any depth, so the test needs no
		// knowledge of where IdPeticion sits in the response tree.
		assertEquals(id, new XpathManager().getChildrenWithNameRecursive(respuesta, "IdPeticion").getText());
		try {
			// The same request sent to a URL with nothing listening ends in 0101 from
			// BasicServiceClient itself.
			client.sendReceive(request, servicio.getActionSincrona(), TestContext.urlCerrada(), true);
			fail();
		} catch (ScspException e) {
			assertEquals("0101", e.getScspCode());
		}
	}

	@Test
	public void asynchronousPetitionRulesOnIdsAndSolicitantes() throws Exception {
		Peticion algunosIds = Example.peticion(nuevoId(), 3);
		algunosIds.getSolicitudes().getSolicitudTransmision().get(1).getDatosGenericos().getTransmision().setIdSolicitud("S1");
		// Asynchronous rules: setting the id on just one of three solicitudes fails with 0247.
		assertCode("0247", algunosIds, false);

		Peticion repetidos = Example.peticion(nuevoId(), 2);
		for (SolicitudTransmision solicitud : repetidos.getSolicitudes().getSolicitudTransmision()) {
			solicitud.getDatosGenericos().getTransmision().setIdSolicitud("S1");
		}
		// Two solicitudes sharing the id S1 fail with 0237.
		assertCode("0237", repetidos, false);

		Peticion dosSolicitantes = Example.peticion(nuevoId(), 2);
		dosSolicitantes.getSolicitudes().getSolicitudTransmision().get(1).getDatosGenericos().getSolicitante()
				.setIdentificadorSolicitante("B99999999");
		// Solicitudes with different requesting organisms in one petition fail with 0253.
		assertCode("0253", dosSolicitantes, false);
	}

	@Test
	public void serviceDownEndsIn0101AndRecordsThePetition() throws Exception {
		// A service registered as CAIDO01 points at a closed URL; the petition id must come from
		// that same certificate code.
		TestContext.servicio("CAIDO01", TestContext.urlCerrada());
		String id = TestContext.cliente().getIDPeticion("CAIDO01");
		Peticion peticion = Example.peticion(id, 1);
		peticion.getAtributos().setCodigoCertificado("CAIDO01");
		assertCode("0101", peticion, true);
		// Unlike the rule failure earlier, a failed send leaves a record: its state is the same
		// 0101 the exception carries, and its error text is not empty.
		PeticionRespuesta registro = TestContext.bean(PeticionRespuestaDao.class).select(id);
		assertEquals("0101", registro.getEstado());
		assertTrue(registro.getError().length() > 0);
	}
}
