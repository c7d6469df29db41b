/*
 * Tests the emisor-side DAOs on a private in-memory H2 database. Once per class the schema is
 * created with the emisor's tables, the exporter's session factory is built, and one emisor, one
 * service, one organism and one certification authority are inserted. DAOs made with new get that
 * exporter through the dao helper before use. The last test instead loads the library's Spring
 * context, pointed at the same database through system properties.
 */
package es.daltatra.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import es.daltatra.common.deploy.ScspSchemaExporter;
import es.daltatra.common.domain.core.Organismo;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.emi.Aplicacion;
import es.daltatra.common.domain.emi.AutoridadCertificacion;
import es.daltatra.common.domain.emi.AutorizacionCertificado;
import es.daltatra.common.utils.StaticContextSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The emisor's DAOs, on a database created with the emisor's schema.
 */
public class EmisorDaoTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
	 * schema made here is still there for every test and for the Spring context.
	 */
	private static final String URL = "jdbc:h2:mem:emisordao;DB_CLOSE_DELAY=-1;MODE=LEGACY";

	/**
	 * Shared by every DAO the tests build by hand; it holds the session factory made by init.
	 */
	private static ScspSchemaExporter exporter;

	@BeforeClass
	public static void createEmisorDatabase() throws Exception {
		exporter = new ScspSchemaExporter();
		exporter.setDialect("org.hibernate.dialect.H2Dialect");
		exporter.setDriver("org.h2.Driver");
		exporter.setUrl(URL);
		exporter.setUsername("sa");
		exporter.setPassword("");
		// The schema must exist before init builds the session factory; createSchema(true) creates
		// the emisor's tables as well.
		exporter.createSchema(true);
		exporter.init("org.hibernate.dialect.H2Dialect", "org.h2.Driver", "", "sa", URL, "", true);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement st = c.createStatement()) {
			st.execute("INSERT INTO core_emisor_certificado (nombre, cif) VALUES ('Emisor', 'S1')");
			// The service row takes its emisor id from the emisor just inserted, through INSERT
			// ... SELECT, so no generated id has to be known.
			st.execute("INSERT INTO core_servicio (codCertificado, emisor, versionEsquema, tipoSeguridad, esquemas, "
					+ "numeroMaximoReenvios, maxSolicitudesPeticion, fechaAlta, caducidad, timeout) "
					+ "SELECT 'EMI01', id, 'V3', 'none', '/e', 1, 1, CURRENT_TIMESTAMP, 0, 10 FROM core_emisor_certificado");
			st.execute("INSERT INTO core_em_organismo (idorganismo, nombre) VALUES ('Q1111111A', 'Ayuntamiento')");
			st.execute("INSERT INTO core_em_autoridad_cert (codca, nombre) VALUES ('CA-PRUEBA', 'Autoridad')");
		}
	}

	/**
	 * DAOs created with new have no session factory until the exporter is set; the helper returns
	 * the same instance so calls can be chained.
	 */
	private static <T extends BaseDao> T dao(T dao) {
		dao.setScspSchemaExporter(exporter);
		return dao;
	}

	/**
	 * Saves an application under a serial number and CA; a null fechaBaja means it has no end
	 * date.
	 */
	private static Aplicacion aplicacion(String serie, AutoridadCertificacion ca, Date fechaBaja) {
		Aplicacion app = new Aplicacion();
		app.setNumeroSerie(serie);
		app.setCodca(ca);
		app.setFechaBaja(fechaBaja);
		dao(new AplicacionDao()).save(app);
		return app;
	}

	@Test
	public void aplicacionesInForceAreFoundBySerialAndCa() {
		AutoridadCertificacion ca = dao(new AutorizacionCertificacionDao()).select("CA-PRUEBA");
		Aplicacion vigente = aplicacion("1001", ca, null);
		aplicacion("1002", ca, new Date(System.currentTimeMillis() - 1000));
		AplicacionDao dao = dao(new AplicacionDao());
		// The CA code matches regardless of case ("ca-prueba" finds CA-PRUEBA), and an application
		// whose fechaBaja has passed is not found by serial and CA.
		assertEquals(vigente.getIdAplicacion(), dao.select("1001", "ca-prueba").getIdAplicacion());
		assertNull(dao.select("1002", "CA-PRUEBA"));
		// Lookup by id still finds the application that is no longer in force. The test takes its
		// id to be one above the first, as the two were saved one after the other.
		assertEquals("1002", dao.select(vigente.getIdAplicacion() + 1).getNumeroSerie());
	}

	@Test
	public void autoridadCertificacionIsUpdated() {
		AutorizacionCertificacionDao dao = dao(new AutorizacionCertificacionDao());
		AutoridadCertificacion ca = dao.select("CA-PRUEBA");
		ca.setNombre("Autoridad renombrada");
		dao.save(ca);
		assertEquals("Autoridad renombrada", dao.select("CA-PRUEBA").getNombre());
		// An unknown CA code gives null, not an exception.
		assertNull(dao.select("CA-OTRA"));
	}

	@Test
	public void autorizacionesAreFoundByOrganismAndInForce() {
		// Organism ids also match regardless of case; the authorisation below links service,
		// application and organism.
		Organismo organismo = dao(new OrganismoDao()).select("q1111111a");
		Servicio servicio = dao(new ServicioDao()).select("EMI01");
		Aplicacion app = aplicacion("2001", dao(new AutorizacionCertificacionDao()).select("CA-PRUEBA"), null);
		AutorizacionPeticionDao dao = dao(new AutorizacionPeticionDao());
		AutorizacionCertificado aut = new AutorizacionCertificado();
		aut.setServicio(servicio);
		aut.setOrganismo(organismo);
		aut.setAplicacion(app);
		dao.save(aut);
		// The authorisation is found both by service plus organism id and by service, application
		// and organism. Once its fechaBaja is in the past, the three-way lookup returns null.
		assertEquals(aut.getId(), dao.select(servicio, "Q1111111A").getId());
		assertEquals(aut.getId(), dao.select(servicio, app, organismo).getId());
		aut.setFechaBaja(new Date(System.currentTimeMillis() - 1000));
		dao.save(aut);
		assertNull(dao.select(servicio, app, organismo));
	}

	@Test
	public void libraryContextWithDbEmisorGivesTheseDaos() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement st = c.createStatement()) {
			// The new organism lets this test store an authorisation of its own through the
			// context's DAOs.
			st.execute("INSERT INTO core_em_organismo (idorganismo, nombre) VALUES ('Q2222222B', 'Diputacion')");
		}
		System.setProperty("db.emisor", "true");
		// setProperty returns the previous db.url, which the finally restores, or clears if there
		// was none. The properties are only needed while the context is being built.
		String url = System.setProperty("db.url", URL);
		ClassPathXmlApplicationContext context;
		try {
			context = new ClassPathXmlApplicationContext(StaticContextSupport.CONTEXT_FILE);
		} finally {
			System.clearProperty("db.emisor");
			if (url == null) {
				System.clearProperty("db.url");
			} else {
				System.setProperty("db.url", url);
			}
		}
		try {
			AutorizacionCertificacionDao autoridades = context.getBean(AutorizacionCertificacionDao.class);
			AutoridadCertificacion ca = autoridades.select("CA-PRUEBA");
			autoridades.save(ca);
			Aplicacion app = new Aplicacion();
			app.setNumeroSerie("3001");
			app.setCodca(ca);
			context.getBean(AplicacionDao.class).save(app);
			assertEquals("3001", context.getBean(AplicacionDao.class).select(app.getIdAplicacion()).getNumeroSerie());
			AutorizacionCertificado aut = new AutorizacionCertificado();
			aut.setServicio(context.getBean(ServicioDao.class).select("EMI01"));
			aut.setOrganismo(context.getBean(OrganismoDao.class).select("Q2222222B"));
			aut.setAplicacion(app);
			AutorizacionPeticionDao autorizaciones = context.getBean(AutorizacionPeticionDao.class);
			autorizaciones.save(aut);
			assertEquals(aut.getId(), autorizaciones.select(aut.getServicio(), app, aut.getOrganismo()).getId());
		} finally {
			// The context is closed even when an assertion fails, so its session factory does not
			// outlive the test.
			context.close();
		}
	}
}
