/*
 * Checks that ScspSchemaExporter creates the requirente or emisor schema and runs the matching
 * import script on a fresh in-memory H2 database. createSchema returns the errors it met as a
 * list, empty when it succeeds. init and initSessionFactory build Hibernate session factories, and
 * testSchema tells whether a connection can be made.
 */
package es.daltatra.common.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.daltatra.TestContext;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

public class ScspSchemaExporterTest {

	private static final String DIALECT = "org.hibernate.dialect.H2Dialect";
	private static final String DRIVER = "org.h2.Driver";

	/**
	 * Every test uses its own database name in the URL, so schemas made in one test don't collide
	 * with another's.
	 */
	private static ScspSchemaExporter exporter(String url) {
		ScspSchemaExporter exporter = new ScspSchemaExporter();
		exporter.setDialect(DIALECT);
		exporter.setDriver(DRIVER);
		exporter.setUrl(url);
		exporter.setUsername("sa");
		exporter.setPassword("");
		return exporter;
	}

	@Test
	public void createSchemaOfEachRoleLoadsImportSql() throws Exception {
		String requirente = "jdbc:h2:mem:requirente;DB_CLOSE_DELAY=-1;MODE=LEGACY";
		// The boolean picks the role: false gives the requirente tables, with five imported
		// message types and an empty id sequence table.
		assertEquals(0, exporter(requirente).createSchema(false).size());
		assertEquals(5, TestContext.count(requirente, "core_tipo_mensaje"));
		assertEquals(0, TestContext.count(requirente, "core_req_secuencia_idpeticion"));

		String emisor = "jdbc:h2:mem:emisor;DB_CLOSE_DELAY=-1;MODE=LEGACY";
		// true gives the emisor tables, with three imported petition states and no applications.
		assertEquals(0, exporter(emisor).createSchema(true).size());
		assertEquals(3, TestContext.count(emisor, "core_estado_peticion"));
		assertEquals(0, TestContext.count(emisor, "core_em_aplicacion"));
	}

	@Test
	public void createSchemaTwiceReportsTheError() {
		String url = "jdbc:h2:mem:twice;DB_CLOSE_DELAY=-1;MODE=LEGACY";
		exporter(url).createSchema(false);
		// A second createSchema on the same database does not throw. It returns exactly one error
		// whose text holds "Error during DDL export".
		List<?> errors = exporter(url).createSchema(false);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).toString().contains("Error during DDL export"));
	}

	@Test
	public void initBuildsTheSessionFactoryTheDaosUse() {
		String url = "jdbc:h2:mem:init;DB_CLOSE_DELAY=-1;MODE=LEGACY";
		ScspSchemaExporter exporter = exporter(url);
		exporter.createSchema(false);
		exporter.init(DIALECT, DRIVER, "", "sa", url, "", false);
		Session session = exporter.getSessionFactory().openSession();
		// HQL count returns a Long, hence 5L; the five rows are the message types imported by
		// createSchema.
		assertEquals(5L, session.createQuery("select count(*) from TipoMensaje").uniqueResult());
		session.close();
		exporter.getSessionFactory().close();
	}

	@Test
	public void testSchemaTellsAWorkingDatabaseFromABadUrl() {
		ScspSchemaExporter exporter = new ScspSchemaExporter();
		assertTrue(exporter.testSchema(DIALECT, DRIVER, "", "sa", "jdbc:h2:mem:test", null));
		// A JDBC URL that no driver accepts makes testSchema return false instead of throwing.
		assertFalse(exporter.testSchema(DIALECT, DRIVER, "", "sa", "jdbc:nodb:nowhere", null));
	}

	@Test
	public void initSessionFactoryOpensSessions() {
		SessionFactory factory = new ScspSchemaExporter().initSessionFactory(DIALECT, DRIVER, "", "sa", "jdbc:h2:mem:factory", "");
		Session session = factory.openSession();
		assertTrue(session.isConnected());
		session.close();
		factory.close();
	}
}
