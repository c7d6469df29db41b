/*
 * Persistent key/value configuration entry whose name, up to 64 characters, is the primary key,
 * with a required value and an optional description; the class only carries these three strings.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Named configuration value, such as afirma.idAplicacion or nombre.ministerio.
 */
@Entity
@Table(name="core_parametro_configuracion")
public class ParametroConfiguracion implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(length=64)
	private String nombre;

	/**
	 * Kept as a plain string of up to 512 characters, with no parsing or typing done here.
	 */
	@Column(length=512, nullable=false)
	private String valor;

	@Column(length=512)
	private String descripcion;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
