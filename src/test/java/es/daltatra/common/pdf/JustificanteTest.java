/*
 * Checks that the client produces signed PDF receipts for the transmissions of petitions answered
 * by the data service that TestContext sets up. Each test first sends a petition through
 * ClienteUnico, then asks for a receipt. The receipt is requested either with the TransmisionDatos
 * taken from the answer or with a stored IdTransmision plus the petition id. verifiedText checks
 * the PDF's last signature against the "requirente" certificate before its text is extracted for
 * the assertions. The third test adds a row to core_req_modulo_pdf_cesionario and deletes it in
 * finally, so later tests see the table as before.
 */
package es.daltatra.common.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.bean.common.Funcionario;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.client.ClienteUnico;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.security.ScspKeyStoreManager;
import es.daltatra.example.Example;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

/**
 * PDF receipts of the transmissions of petitions sent to the stand-in data service.
 */
public class JustificanteTest {

	/** The receipt's text, once its signature has been checked against the requirente's certificate. */
	private static String verifiedText(ByteArrayOutputStream pdf) throws Exception {
		// The raw bytes are kept because PDFBox finds the signed byte ranges and the signature
		// blob by offsets into the whole file, not into the parsed document.
		byte[] bytes = pdf.toByteArray();
		try (PDDocument document = PDDocument.load(bytes)) {
			// An unsigned PDF gives no signature dictionary here, and the next line then fails
			// with an exception, which also fails the test.
			PDSignature signature = document.getLastSignatureDictionary();
			// The signed content is the file outside the /Contents hole, and the contents are the
			// CMS blob. Wrapping the content makes a detached CMSSignedData whose digest verify
			// can recompute.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)), signature.getContents(bytes));
			X509Certificate certificate = TestContext.bean(ScspKeyStoreManager.class).getX509Certificate("requirente");
			// Only the first signer is checked; a CMS with no signers makes next() throw.
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			// verify recomputes the digest and checks the signature with the certificate's public
			// key, so a receipt signed with any other key fails here.
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
			return new PDFTextStripper().getText(document);
		}
	}

	/**
	 * Sends a one-solicitud synchronous petition and returns its id, for tests that only need the
	 * answer to be stored.
	 */
	private static String sincrona(ClienteUnico cliente) throws Exception {
		String id = cliente.getIDPeticion(Example.CERTIFICADO);
		cliente.realizaPeticionSincrona(Example.peticion(id, 1));
		return id;
	}

	@Test
	public void receiptOfAnAnswerHoldsTheRequestAndIsSigned() throws Exception {
		ClienteUnico cliente = TestContext.cliente();
		String id = cliente.getIDPeticion(Example.CERTIFICADO);
		Respuesta respuesta = cliente.realizaPeticionSincrona(Example.peticion(id, 1));
		// The receipt is built straight from the first transmission object of the answer, without
		// looking up stored data.
		String text = verifiedText(cliente.generaJustificanteTransmision(respuesta.getTransmisiones().getTransmisionDatos().get(0), id));
		// The four strings come from the example petition, so they show that the receipt carries
		// the request's data.
		assertTrue(text.contains("Titular de ejemplo 0"));
		assertTrue(text.contains("Tramitacion de una ayuda"));
		assertTrue(text.contains("Consulta de datos de ejemplo"));
		assertTrue(text.contains("Ana Lopez Ruiz"));
	}

	@Test
	public void receiptOfAStoredTransmissionById() throws Exception {
		ClienteUnico cliente = TestContext.cliente();
		String id = sincrona(cliente);
		// The IdTransmision is read back from the stored answer, so the lookup below uses what was
		// persisted.
		String idTransmision = cliente.recuperaRespuesta(id).getTransmisiones().getTransmisionDatos().get(0)
				.getDatosGenericos().getTransmision().getIdTransmision();
		assertTrue(verifiedText(cliente.generaJustificanteTransmision(idTransmision, id)).contains(idTransmision));
		try {
			// An IdTransmision that the petition does not contain must give ScspException code
			// 0207, not an empty receipt.
			cliente.generaJustificanteTransmision("NOEXISTE", id);
			fail();
		} catch (ScspException e) {
			assertEquals("0207", e.getScspCode());
		}
	}

	@Test
	public void requirenteCanHideTheFuncionario() throws Exception {
		ClienteUnico cliente = TestContext.cliente();
		String id = cliente.getIDPeticion(Example.CERTIFICADO);
		Peticion peticion = Example.peticion(id, 2);
		// The example petition with 2 has at least two solicitudes. The second one's funcionario
		// is given a distinct name and NIF so their absence can be asserted.
		Funcionario segundo = peticion.getSolicitudes().getSolicitudTransmision().get(1).getDatosGenericos().getSolicitante().getFuncionario();
		segundo.setNombreCompletoFuncionario("Luis Gil Mora");
		segundo.setNifFuncionario("00000002W");
		cliente.realizaPeticionAsincrona(peticion);
		// The wait must cover the service's delay. An answer asked for too early comes back in
		// estado 0002 without transmissions, and get(1) below then fails.
		Thread.sleep(TestContext.RETARDO);
		SolicitudRespuesta solicitud = new SolicitudRespuesta();
		// Reusing the petition's Atributos gives the solicitud the same IdPeticion under which the
		// asynchronous answer is kept.
		solicitud.setAtributos(peticion.getAtributos());
		Respuesta respuesta = cliente.realizaSolicitudRespuesta(solicitud);
		// The cross join inserts one row per matching service and cesionario, here EJEMPLO01 and
		// Q0000000J. It is added after the answer arrives, so it can only affect receipt
		// generation.
		TestContext.sql("INSERT INTO core_req_modulo_pdf_cesionario (modulo, servicio, organismo, activo, orden) "
				+ "SELECT 'ocultarFuncionario', s.id, o.id, 1, 1 FROM core_servicio s, core_organismo_cesionario o "
				+ "WHERE s.codCertificado = 'EJEMPLO01' AND o.cif = 'Q0000000J'");
		try {
			String idTransmision = respuesta.getTransmisiones().getTransmisionDatos().get(1)
					.getDatosGenericos().getTransmision().getIdTransmision();
			String text = verifiedText(cliente.generaJustificanteTransmision(idTransmision, id));
			assertFalse(text.contains("Luis Gil Mora"));
			assertFalse(text.contains("00000002W"));
			// The second solicitud's titular must still appear, showing that this receipt belongs
			// to transmission index 1 and that only the funcionario was left out.
			assertTrue(text.contains("Titular de ejemplo 1"));
		} finally {
			// Deleting in finally keeps the module from hiding funcionarios in receipts made by
			// other tests, even when an assertion fails.
			TestContext.sql("DELETE FROM core_req_modulo_pdf_cesionario WHERE modulo = 'ocultarFuncionario'");
		}
	}
}
