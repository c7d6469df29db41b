/*
 * Tests the requirente-side DAOs taken from the Spring context, on the example's shared database
 * whose reference rows come from the import script. The tests cover in-force filters on organisms
 * and authorisations, the ordering of PDF modules, and lookups of petitions, transmissions,
 * tokens, keys and parameters. Rows the DAOs cannot create are added with plain SQL through
 * TestContext.sql. Each test uses its own CIFs and ids so the shared data does not clash.
 */
package es.daltatra.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.daltatra.TestContext;
import es.daltatra.common.domain.core.EstadoPeticion;
import es.daltatra.common.domain.core.ModuloPdf;
import es.daltatra.common.domain.core.ModuloPdfCesionario;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.core.TipoMensaje;
import es.daltatra.example.Example;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The requirente's DAOs as the library's context joins them, on the example's database.
 */
public class RequirenteDaoTest {

	/**
	 * Saves a receiving organism with the given CIF, blocked flag and end date, and returns the
	 * saved entity so its generated id can be used.
	 */
	private static OrganismoCesionario organismo(String cif, boolean bloqueado, Date fechaBaja) throws Exception {
		OrganismoCesionario org = new OrganismoCesionario();
		org.setNombre("Organismo " + cif);
		org.setCif(cif);
		org.setBloqueado(bloqueado);
		org.setFechaBaja(fechaBaja);
		TestContext.bean(OrganismoCesionarioDao.class).save(org);
		return org;
	}

	@Test
	public void organismoCesionarioSelectsOnlyOrganismsInForce() throws Exception {
		OrganismoCesionarioDao dao = TestContext.bean(OrganismoCesionarioDao.class);
		// Four cases: in force, blocked, ended a second ago, and ending in an hour.
		OrganismoCesionario activo = organismo("B10000001", false, null);
		OrganismoCesionario bloqueado = organismo("B10000002", true, null);
		organismo("B10000003", false, new Date(System.currentTimeMillis() - 1000));
		organismo("B10000004", false, new Date(System.currentTimeMillis() + 3600000));

		// Selecting by CIF ignores case. Blocked and ended organisms are not returned, but one
		// whose end date is still ahead is, and lookup by id returns even the blocked one.
		assertEquals(activo.getId(), dao.select("b10000001").getId());
		assertNull(dao.select("B10000002"));
		assertNull(dao.select("B10000003"));
		assertEquals("B10000004", dao.select("B10000004").getCif());
		assertEquals("B10000002", dao.select(bloqueado.getId()).getCif());

		List<String> cifs = new ArrayList<String>();
		for (OrganismoCesionario org : dao.getAll()) {
			cifs.add(org.getCif());
		}
		assertTrue(cifs.contains("B10000001") && cifs.contains("B10000004"));
		assertTrue(!cifs.contains("B10000002") && !cifs.contains("B10000003"));
		// countActivos counts the same organisms getAll returns, so both use the same in-force
		// rule.
		assertEquals(cifs.size(), dao.countActivos());
	}

	@Test
	public void estadoAndTipoMensajeReadTheImportedRows() throws Exception {
		EstadoDao estados = TestContext.bean(EstadoDao.class);
		// Code 3 and tipo mensaje 4 come from the import script. A state saved with code 9 can be
		// read back by that code.
		assertEquals("Tramitada", estados.select(3).getNombre());
		EstadoPeticion nuevo = new EstadoPeticion();
		nuevo.setCodigo(9);
		nuevo.setNombre("Prueba");
		estados.save(nuevo);
		assertEquals("Prueba", estados.select(9).getNombre());
		assertEquals("Fault", TestContext.bean(TipoMensajeDao.class).select(4).getDescripcion());
	}

	@Test
	public void modulosPdfAreListedInTheirOrder() throws Exception {
		ModuloPdfDao modulos = TestContext.bean(ModuloPdfDao.class);
		ModuloPdfCesionarioDao cesionarios = TestContext.bean(ModuloPdfCesionarioDao.class);
		Servicio servicio = TestContext.bean(ServicioDao.class).select(Example.CERTIFICADO);
		OrganismoCesionario org = organismo("B20000001", false, null);
		String[] nombres = { "primero", "segundo", "tercero" };
		// Worked values: primero has module order 11, link order 3 and is active; segundo has 12,
		// 2 and is inactive; tercero has 13, 1 and is active.
		for (int i = 0; i < nombres.length; i++) {
			ModuloPdf modulo = new ModuloPdf();
			modulo.setNombre(nombres[i]);
			modulo.setOrder(i + 11);
			modulo.setHandler("handlerPdf");
			modulos.save(modulo);
			ModuloPdfCesionario link = new ModuloPdfCesionario();
			link.setModulo(modulo);
			link.setServicio(servicio);
			link.setOrganismo(org);
			link.setOrder(3 - i);
			link.setActivo(i == 1 ? 0 : 1);
			cesionarios.save(link);
		}
		assertEquals(12, modulos.select("segundo").getOrder());
		assertEquals("tercero", modulos.select().get(0).getNombre());

		// Only the two active links come back, and tercero comes first because its link order, 1,
		// is lowest.
		List<ModuloPdfCesionario> activos = cesionarios.select(org, servicio);
		assertEquals(2, activos.size());
		assertEquals("tercero", activos.get(0).getModulo().getNombre());
		// Lookup by module, organism and service also returns the inactive link, with activo 0.
		assertEquals(0, cesionarios.select(modulos.select("segundo"), org, servicio).getActivo());
		List<ModuloPdfCesionario> todos = cesionarios.select();
		assertTrue(todos.get(0).getOrder() <= todos.get(todos.size() - 1).getOrder());
	}

	@Test
	public void peticionTransmisionesAndTokensAreReadBack() throws Exception {
		Servicio servicio = TestContext.bean(ServicioDao.class).select(Example.CERTIFICADO);
		assertEquals(Example.CERTIFICADO, TestContext.bean(ServicioDao.class).select(servicio.getId()).getCodCertificado());
		PeticionRespuestaDao peticiones = TestContext.bean(PeticionRespuestaDao.class);
		PeticionRespuesta peticion = new PeticionRespuesta();
		peticion.setIdPeticion("DAOTEST01");
		peticion.setServicio(servicio);
		peticion.setEstado("0002");
		peticion.setNumeroEnvios(1);
		peticion.setNumeroTransmisiones(2);
		peticiones.save(peticion);
		// The two transmissions go in with 0001 before 0000, and one token is stored with message
		// type 0.
		TestContext.sql(
				"INSERT INTO core_transmision (idSolicitud, idpeticion, idSolicitante) VALUES ('DAOTEST010001', 'DAOTEST01', 'Q0000000J')",
				"INSERT INTO core_transmision (idSolicitud, idpeticion, idSolicitante) VALUES ('DAOTEST010000', 'DAOTEST01', 'Q0000000J')",
				"INSERT INTO core_token_data (idpeticion, tipomensaje, datos) VALUES ('DAOTEST01', 0, '<peticion/>')");

		assertEquals("0002", peticiones.select("DAOTEST01").getEstado());
		assertNull(peticiones.select("NOEXISTE"));
		List<es.daltatra.common.domain.core.Transmision> transmisiones = TestContext.bean(TransmisionDao.class).select(peticion);
		// 0000 is read back first although it was inserted second.
		assertEquals("DAOTEST010000", transmisiones.get(0).getIdSolicitud());
		assertEquals(2, transmisiones.size());
		TipoMensaje tipoPeticion = TestContext.bean(TipoMensajeDao.class).select(0);
		TokenDao tokens = TestContext.bean(TokenDao.class);
		assertEquals("<peticion/>", tokens.select(tipoPeticion, peticion).getDatos());
		// No token is stored for message type 3, so that lookup gives null.
		assertNull(tokens.select(TestContext.bean(TipoMensajeDao.class).select(3), peticion));
	}

	@Test
	public void keysParametersAndAuthorisationsAreFound() throws Exception {
		OrganismoCesionario org = organismo("B30000001", false, null);
		TestContext.sql(
				"INSERT INTO core_clave_publica (alias) VALUES ('publica-dao')",
				"INSERT INTO core_clave_privada (alias, nombre, password, numeroSerie, interoperabilidad, organismo) "
						+ "VALUES ('privada-dao', 'Clave', 'secreto', '01', TRUE, " + org.getId() + ")",
				"INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('dao.parametro', 'valor')",
				"INSERT INTO core_req_serv_org_cesionario (servicio, organismo, fechaBaja) "
						+ "SELECT id, " + org.getId() + ", DATEADD('DAY', -1, CURRENT_TIMESTAMP) FROM core_servicio");
		// The public key's generated id is read with HQL on a session opened for this purpose,
		// because the SQL insert does not return it.
		long idPublica = (Long) TestContext.bean(ServicioDao.class).getSessionFactory().openSession()
				.createQuery("select id from ClavePublica where alias = 'publica-dao'").uniqueResult();
		assertEquals("publica-dao", TestContext.bean(ClavePublicaDao.class).selectById(idPublica).getAlias());
		assertEquals("valor", TestContext.bean(ParametroConfiguracionDao.class).select("dao.parametro").getValor());
		assertNull(TestContext.bean(ParametroConfiguracionDao.class).select("dao.ninguno"));
		ClavePrivadaDao privadas = TestContext.bean(ClavePrivadaDao.class);
		assertEquals("secreto", privadas.select("privada-dao").getPassword());
		// selectInteroperabilidad finds the private key linked to the organism and flagged for
		// interoperability.
		assertEquals("privada-dao", privadas.selectInteroperabilidad(org).getAlias());

		ServicioOrganismoCesionarioDao autorizaciones = TestContext.bean(ServicioOrganismoCesionarioDao.class);
		Servicio servicio = TestContext.bean(ServicioDao.class).select(Example.CERTIFICADO);
		// The authorisation rows inserted above, one per service, ended a day ago, so none is
		// returned. Clearing fechaBaja for this organism makes the lookup find it.
		assertNull(autorizaciones.select(servicio, org));
		TestContext.sql("UPDATE core_req_serv_org_cesionario SET fechaBaja = NULL WHERE organismo = " + org.getId());
		assertEquals(org.getId(), autorizaciones.select(servicio, org).getOrganismo().getId());
	}
}
