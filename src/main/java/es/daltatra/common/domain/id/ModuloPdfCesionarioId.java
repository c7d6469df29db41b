/*
 * Serializable holder for a key made of a Servicio, an OrganismoCesionario and a ModuloPdf, shaped
 * as a JPA composite identifier with plain getters and setters.
 */
package es.daltatra.common.domain.id;

import es.daltatra.common.domain.core.ModuloPdf;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;

import java.io.Serializable;

/**
 * With no constructor declared, only the implicit no-argument one exists, so all three parts are
 * filled through the setters.
 */
public class ModuloPdfCesionarioId implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Servicio del emisor
	 */
	private Servicio servicio;

	/**
	 * Organismo cesionario
	 */
	private OrganismoCesionario organismo;

	/**
	 * Módulo PDF asociado
	 */
	private ModuloPdf modulo;

	public Servicio getServicio() {
		return servicio;
	}

	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}

	public OrganismoCesionario getOrganismo() {
		return organismo;
	}

	public void setOrganismo(OrganismoCesionario organismo) {
		this.organismo = organismo;
	}

	public ModuloPdf getModulo() {
		return modulo;
	}

	public void setModulo(ModuloPdf modulo) {
		this.modulo = modulo;
	}

}
