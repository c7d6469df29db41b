/*
 * Wraps ServicioDao.select(String) so that callers get either a Servicio or a ScspException, never
 * null. BindingConfiguration depends on this when it reads versionEsquema without a null check.
 */
package es.daltatra.common.core;

import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds the configured Servicio of a certificate code.
 */
@Component
public class ServiceManager implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	private transient ServicioDao servicioDao;

	/**
	 * An unknown or empty code ends in ScspException 0504, never in null.
	 */
	public Servicio selectServicio(String codCertificado) throws ScspException {
		// A null code skips the query altogether; an empty one is still looked up.
		Servicio servicio = codCertificado == null ? null : servicioDao.select(codCertificado);
		if (servicio == null) {
			// The code is quoted in the message, so a null code shows as 'null'.
			String[] args = { "No existe un servicio con el código de certificado '" + codCertificado + "'." };
			throw ScspException.getScspException("0504", args);
		}
		return servicio;
	}

	public void setServicioDao(ServicioDao servicioDao) {
		this.servicioDao = servicioDao;
	}
}
