package es.daltatra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.example.Example;

import org.junit.Test;

/**
 * The stand-in data service acts as the HTTP proxy: a service at a closed port answers only when
 * the call goes through it.
 */
public class ProxyManagerTest {

	@Test
	public void callGoesThroughTheProxyUnlessTheHostIsExcluded() throws Exception {
		ProxyManager proxy = TestContext.bean(ProxyManager.class);
		assertEquals("none", proxy.getHost());
		String stub = TestContext.bean(es.daltatra.common.dao.ServicioDao.class).select(Example.CERTIFICADO).getUrlSincrona();
		TestContext.servicio("PROXY01", TestContext.urlCerrada());
		proxy.setHost("localhost");
		proxy.setPort(stub.replaceAll(".*:(\\d+)/.*", "$1"));
		try {
			String id = TestContext.cliente().getIDPeticion("PROXY01");
			es.daltatra.bean.common.Peticion peticion = Example.peticion(id, 1);
			peticion.getAtributos().setCodigoCertificado("PROXY01");
			peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosGenericos().getTransmision().setCodigoCertificado("PROXY01");
			assertEquals(id, TestContext.cliente().realizaPeticionSincrona(peticion).getAtributos().getIdPeticion());

			proxy.setNonHostsProxy("otro.host|localhost*");
			peticion.getAtributos().setIdPeticion(TestContext.cliente().getIDPeticion("PROXY01"));
			try {
				TestContext.cliente().realizaPeticionSincrona(peticion);
				fail();
			} catch (ScspException e) {
				assertEquals("0101", e.getScspCode());
			}
		} finally {
			proxy.setHost("none");
			proxy.setPort("none");
			proxy.setNonHostsProxy("none");
		}
	}
}
