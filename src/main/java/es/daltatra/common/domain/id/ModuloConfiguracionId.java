/*
 * Composite key holding a Modulo and a Servicio by reference, with plain accessors; equals and
 * hashCode are not overridden, so two instances compare by identity.
 */
package es.daltatra.common.domain.id;

import es.daltatra.common.domain.core.Modulo;
import es.daltatra.common.domain.core.Servicio;

import java.io.Serializable;

/**
 * Key of a module's configuration for one service.
 */
public class ModuloConfiguracionId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Modulo modulo;

	private Servicio servicio;

	public Modulo getModulo() {
		return modulo;
	}

	public void setModulo(Modulo modulo) {
		this.modulo = modulo;
	}

	public Servicio getServicio() {
		return servicio;
	}

	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}
}
