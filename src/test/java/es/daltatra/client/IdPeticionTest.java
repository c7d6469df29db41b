/*
 * Checks the request identifiers the client hands out: that they are distinct, prefixed and of
 * fixed length, that an unknown certificate is rejected, and that numbering continues from the
 * stored value when a new session factory reads the same database.
 */
package es.daltatra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.common.core.IdGenerator;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.deploy.ScspSchemaExporter;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.example.Example;

import org.junit.Test;

public class IdPeticionTest {

	@Test
	public void twoCallsGiveTwoIdsWithThePrefix() throws Exception {
		ClienteUnico cliente = TestContext.cliente();
		String first = cliente.getIDPeticion(Example.CERTIFICADO);
		String second = cliente.getIDPeticion(Example.CERTIFICADO);
		assertNotEquals(first, second);
		assertTrue(first.startsWith("EJEMPLO"));
		// With the seven-letter EJEMPLO prefix, 26 characters leave 19 for the rest.
		assertEquals(26, second.length());
	}

	@Test
	public void unknownCertificateEndsInScspException() throws Exception {
		try {
			TestContext.cliente().getIDPeticion("NO_EXISTE");
			fail();
		} catch (ScspException e) {
			// Only the code is asserted, not the message.
			assertEquals("0504", e.getScspCode());
		}
	}

	/** A new SessionFactory on the same database, as after a restart, goes on from the stored number. */
	@Test
	public void sequenceSurvivesARestart() throws Exception {
		String last = TestContext.cliente().getIDPeticion(Example.CERTIFICADO);
		ScspSchemaExporter restarted = new ScspSchemaExporter();
		// A second SessionFactory over the same H2 URL, taken from the db.url system property,
		// independent of the shared context.
		restarted.init("org.hibernate.dialect.H2Dialect", "org.h2.Driver", "", "sa", System.getProperty("db.url"), null, false);
		IdGenerator generator = new IdGenerator();
		generator.setScspSchemaExporter(restarted);
		String next = generator.getIdPeticion(TestContext.bean(ServiceManager.class).selectServicio(Example.CERTIFICADO));
		restarted.getSessionFactory().close();
		// substring(7) drops the seven-letter prefix so the rest parses as a number; a last number
		// of 41 requires 42 here.
		assertEquals(Long.parseLong(last.substring(7)) + 1, Long.parseLong(next.substring(7)));
	}
}
