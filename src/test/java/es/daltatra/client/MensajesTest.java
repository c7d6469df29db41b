/*
 * Drives the shared client against the test data service and then reads what was stored: request
 * state rows, transmissions, recovered messages and faults. The helpers build a minimal
 * SolicitudRespuesta, assert the ScspException code one of them raises, and make one synchronous
 * call. All tests share one context and database, so each takes a fresh idPeticion.
 */
package es.daltatra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.TransmisionDao;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.MessageRecover;
import es.daltatra.example.Example;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * What the store-message handler keeps of each call, and how it is asked for and recovered.
 */
public class MensajesTest {

	/**
	 * Only the id and the certificate code are set; nothing else is needed to ask for an answer.
	 */
	private static SolicitudRespuesta solicitud(String idPeticion) {
		SolicitudRespuesta solicitud = new SolicitudRespuesta();
		solicitud.setAtributos(new Atributos());
		solicitud.getAtributos().setIdPeticion(idPeticion);
		solicitud.getAtributos().setCodigoCertificado(Example.CERTIFICADO);
		return solicitud;
	}

	private static void assertCode(String code, String idPeticion) throws Exception {
		try {
			TestContext.cliente().realizaSolicitudRespuesta(solicitud(idPeticion));
			// fail throws AssertionError, which the catch below does not take, so a call that
			// succeeds fails the test.
			fail("Se esperaba " + code);
		} catch (ScspException e) {
			assertEquals(code, e.getScspCode());
		}
	}

	private static String sincrona() throws Exception {
		String id = TestContext.cliente().getIDPeticion(Example.CERTIFICADO);
		// One transmission, so the recovered answer holds exactly one TransmisionDatos.
		TestContext.cliente().realizaPeticionSincrona(Example.peticion(id, 1));
		return id;
	}

	@Test
	public void asynchronousAnswerIsAskedForUntilReady() throws Exception {
		ClienteUnico cliente = TestContext.cliente();
		String id = cliente.getIDPeticion(Example.CERTIFICADO);
		// Three transmissions; the service has them ready only after RETARDO.
		cliente.realizaPeticionAsincrona(Example.peticion(id, 3));
		PeticionRespuesta registro = TestContext.bean(PeticionRespuestaDao.class).select(id);
		// Stored straight away with state 0002, marked not synchronous, with one row per
		// transmission.
		assertEquals("0002", registro.getEstado());
		assertEquals(0, registro.getTransmisionSincrona());
		assertEquals(3, TestContext.bean(TransmisionDao.class).select(registro).size());

		// Asked before RETARDO has passed, so the state is still 0002.
		assertEquals("0002", cliente.realizaSolicitudRespuesta(solicitud(id)).getAtributos().getEstado().getCodigoEstado());
		// Depends on timing: the answer must be ready by the time this sleep ends.
		Thread.sleep(TestContext.RETARDO);
		Respuesta respuesta = cliente.realizaSolicitudRespuesta(solicitud(id));
		assertEquals("0003", respuesta.getAtributos().getEstado().getCodigoEstado());
		assertEquals(3, respuesta.getTransmisiones().getTransmisionDatos().size());
		assertEquals("0003", TestContext.bean(PeticionRespuestaDao.class).select(id).getEstado());

		// An answer already delivered gives 0904 when asked for again, and an id that was never
		// sent gives 0244.
		assertCode("0904", id);
		assertCode("0244", "NUNCAENVIADA");
	}

	@Test
	public void storedMessagesAreRecovered() throws Exception {
		String id = sincrona();
		ClienteUnico cliente = TestContext.cliente();
		Respuesta respuesta = cliente.recuperaRespuesta(id);
		String idTransmision = respuesta.getTransmisiones().getTransmisionDatos().get(0).getDatosGenericos().getTransmision().getIdTransmision();
		// The expected name is the one Example.peticion gives its first solicitud.
		assertEquals("Titular de ejemplo 0", cliente.recuperaPeticion(id).getSolicitudes().getSolicitudTransmision().get(0)
				.getDatosGenericos().getTitular().getNombreCompleto());
		PeticionRespuesta registro = TestContext.bean(PeticionRespuestaDao.class).select(id);
		assertEquals(1, registro.getTransmisionSincrona());
		assertEquals(idTransmision, TestContext.bean(TransmisionDao.class).select(registro).get(0).getIdTransmision());

		MessageRecover recover = TestContext.bean(MessageRecover.class);
		assertEquals("Envelope", recover.recoverXMLMessage(id, 0).getLocalName());
		assertEquals("TransmisionDatos", recover.recoverTransmisionDatos(id, idTransmision).getLocalName());
		// recoverTransmisionDatos gives null for an unknown transmission, whereas
		// getTransmisionDatos below throws 0207 when either id is unknown.
		assertNull(recover.recoverTransmisionDatos(id, "NOEXISTE"));
		assertEquals(id, recover.getTransmisionDatos(id, idTransmision).getDatosGenericos().getTransmision().getIdSolicitud());
		for (String[] ids : new String[][] { { id, "NOEXISTE" }, { "NOEXISTE", idTransmision } }) {
			try {
				recover.getTransmisionDatos(ids[0], ids[1]);
				fail();
			} catch (ScspException e) {
				assertEquals("0207", e.getScspCode());
			}
		}
	}

	@Test
	public void refusedPetitionKeepsItsFault() throws Exception {
		// NOSERV1 points at the same URL but is not in TestContext.SERVIDOS, so the service
		// refuses it.
		String url = TestContext.bean(es.daltatra.common.dao.ServicioDao.class).select(Example.CERTIFICADO).getUrlSincrona();
		TestContext.servicio("NOSERV1", url);
		String id = TestContext.cliente().getIDPeticion("NOSERV1");
		es.daltatra.bean.common.Peticion peticion = Example.peticion(id, 1);
		peticion.getAtributos().setCodigoCertificado("NOSERV1");
		// If the call throws anything other than ScspException, the test errors instead of
		// checking the fault.
		try {
			TestContext.cliente().realizaPeticionSincrona(peticion);
			fail();
		} catch (ScspException e) {
			// The fault must have been stored even though the call failed.
			Element fault = TestContext.cliente().recuperaFault(id);
			assertEquals("Fault", fault.getLocalName());
			assertEquals("Certificado no servido: NOSERV1", fault.getElementsByTagName("faultstring").item(0).getTextContent());
		}
	}

	@Test
	public void answerOfAnotherSchemaVersionIsStillRecovered() throws Exception {
		String id = sincrona();
		// Rewrites the version marker in the stored data so that recovery has to read an answer of
		// another schema version.
		TestContext.sql("UPDATE core_token_data SET datos = REPLACE(datos, ':V3:', ':V2:') WHERE idpeticion = '" + id + "'");
		assertEquals(id, TestContext.cliente().recuperaRespuesta(id).getAtributos().getIdPeticion());
	}
}
