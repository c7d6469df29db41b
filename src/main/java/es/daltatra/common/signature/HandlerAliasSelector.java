package es.daltatra.common.signature;

import es.daltatra.common.dao.ClavePrivadaDao;
import es.daltatra.common.dao.OrganismoCesionarioDao;
import es.daltatra.common.dao.ServicioOrganismoCesionarioDao;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.req.ServicioOrganismoCesionario;
import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Chooses the keys a requirente, known by its NIF (OrganismoCesionario.cif), uses for a service.
 */
@Component
public class HandlerAliasSelector implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	private transient OrganismoCesionarioDao organismoCesionarioDao;

	@Autowired
	private transient ServicioOrganismoCesionarioDao servicioOrganismoCesionarioDao;

	@Autowired
	private transient ClavePrivadaDao clavePrivadaDao;

	/**
	 * The key of the requirente's authorisation for the service, else the service's claveFirma. A
	 * blocked or retired organismo, no authorisation in force, or no key at all end in
	 * ScspException 0301.
	 */
	public ClavePrivada getSignatureClavePrivada(String nif, Servicio servicio) throws ScspException {
		OrganismoCesionario organismo = organismoCesionarioDao.select(nif);
		if (organismo == null) {
			throw ScspException.getScspException("0301", new String[] { "El organismo " + nif + " no existe o no está en vigor." });
		}
		ServicioOrganismoCesionario autorizacion = servicioOrganismoCesionarioDao.select(servicio, organismo);
		if (autorizacion == null) {
			throw ScspException.getScspException("0301", new String[] { "El organismo " + nif
					+ " no tiene autorización vigente para el servicio " + servicio.getCodCertificado() + "." });
		}
		ClavePrivada clave = autorizacion.getClaveFirma() != null ? autorizacion.getClaveFirma() : servicio.getClaveFirma();
		if (clave == null) {
			throw ScspException.getScspException("0301", new String[] { "No hay clave de firma para el servicio " + servicio.getCodCertificado() + "." });
		}
		return clave;
	}

	/**
	 * The requirente's key marked interoperabilidad, or null, which keeps the JVM's default SSL.
	 */
	public ClavePrivada getSslAutenticacion(String nif, Servicio servicio) throws ScspException {
		OrganismoCesionario organismo = nif == null ? null : organismoCesionarioDao.select(nif);
		return organismo == null ? null : clavePrivadaDao.selectInteroperabilidad(organismo);
	}
}
