/*
 * Persistent certification authority whose code, up to 512 characters, is its primary key; the
 * name is a second optional string of the same length, and the class holds nothing more.
 */
package es.daltatra.common.domain.emi;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Certification authority that an application certificate (Aplicacion) comes from, by its code.
 */
@Entity
@Table(name = "core_em_autoridad_cert")
public class AutoridadCertificacion implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(length = 512)
	private String codca;

	@Column(length = 512)
	private String nombre;

	public String getCodca() {
		return codca;
	}

	public void setCodca(String codca) {
		this.codca = codca;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
