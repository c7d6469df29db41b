/*
 * Persistent lookup of message types keyed by the integer tipo, whose equality and hash code both
 * rest on that integer alone.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Kind of stored message: 0 Peticion, 1 ConfirmacionPeticion, 2 SolicitudRespuesta, 3 Respuesta,
 * 4 Fault.
 */
@Entity
@Table(name="core_tipo_mensaje")
public class TipoMensaje implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private int tipo;

	@Column(length=32, nullable=false)
	private String descripcion;

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public int hashCode() {
		// The tipo itself is the hash code, so types 0 to 4 hash to 0 to 4.
		return tipo;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null. descripcion is ignored, so two instances with the same
		// tipo and different text are equal.
		return obj instanceof TipoMensaje && ((TipoMensaje)obj).tipo==tipo;
	}
}
