/*
 * Checks that pairs of entities built with the same key fields are equal and collapse to one
 * element of a HashSet, the way one row read in two sessions would. This needs equals and hashCode
 * to agree for every entity type tested.
 */
package es.daltatra.common.domain;

import static org.junit.Assert.assertEquals;

import es.daltatra.common.domain.core.CacheCertificado;
import es.daltatra.common.domain.core.CodigoError;
import es.daltatra.common.domain.core.Modulo;
import es.daltatra.common.domain.core.ModuloConfiguracion;
import es.daltatra.common.domain.core.ModuloPdf;
import es.daltatra.common.domain.core.ModuloPdfCesionario;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.emi.AutorizacionCertificado;
import es.daltatra.common.domain.emi.CodigoErrorSecundario;
import es.daltatra.common.domain.emi.EmisorBackOffice;
import es.daltatra.common.domain.id.CacheCertificadoId;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * Entities with the same key, such as one row read in two sessions, are one element of a hash set.
 */
public class ClavesTest {

	/**
	 * The supplier runs twice, so a and b are separate objects with equal contents. The set test
	 * also catches a hashCode that differs between equal objects; the failure message names the
	 * entity class.
	 */
	private static void assertOneElement(Supplier<Object> leida) {
		Object a = leida.get();
		Object b = leida.get();
		assertEquals(a, b);
		assertEquals(a.getClass().getSimpleName(), 1, new HashSet<Object>(Arrays.asList(a, b)).size());
	}

	/**
	 * Every entity that refers to a service gets a new Servicio with id 7, so the two objects
	 * never share the same Servicio instance.
	 */
	private static Servicio servicio() {
		Servicio servicio = new Servicio();
		servicio.setId(7);
		return servicio;
	}

	@Test
	public void entitiesWithTheSameKeyAreOneSetElement() {
		assertOneElement(() -> new CacheCertificado("0A1B", "AC de prueba", new Date(), 0));
		assertOneElement(() -> new CacheCertificadoId("0A1B", "AC de prueba"));
		assertOneElement(() -> {
			// Only the module name, service id and organism id are set, and the pair must still
			// compare equal.
			ModuloPdfCesionario m = new ModuloPdfCesionario();
			m.setModulo(new ModuloPdf());
			m.getModulo().setNombre("hideFuncionario");
			m.setServicio(servicio());
			m.setOrganismo(new OrganismoCesionario());
			m.getOrganismo().setId(3);
			return m;
		});
		assertOneElement(() -> {
			ModuloConfiguracion m = new ModuloConfiguracion();
			m.setModulo(new Modulo());
			m.getModulo().setNombre("AlmacenarMensaje");
			m.setServicio(servicio());
			return m;
		});
		assertOneElement(() -> {
			AutorizacionCertificado a = new AutorizacionCertificado();
			a.setId(11);
			return a;
		});
		assertOneElement(() -> {
			EmisorBackOffice e = new EmisorBackOffice();
			e.setServicio(servicio());
			return e;
		});
		assertOneElement(() -> {
			// The key here is a primary error code object, 0301, plus the secondary code 01, each
			// built anew for every call.
			CodigoErrorSecundario c = new CodigoErrorSecundario();
			c.setCodigo(new CodigoError());
			c.getCodigo().setCodigo("0301");
			c.setCodigosecundario("01");
			return c;
		});
	}
}
