/*
 * JPA entity for core_codigo_error that pairs a code, the primary key, with its description;
 * equality follows the code alone.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="core_codigo_error")
public class CodigoError implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key holds at most four characters, the length of codes such as 0504 and 0207.
	 */
	@Id
	@Column(length=4)
	private String codigo;

	@Column(length=512)
	private String descripcion;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public int hashCode() {
		// With no code, the hash falls back to identity, which matches equals, since only the same
		// instance is then equal.
		return codigo==null?super.hashCode():codigo.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CodigoError)) {
			return false;
		}
		// Any two CodigoError objects with the same non-null code are equal, whatever their
		// descriptions.
		return this==obj || (codigo!=null && codigo.equals(((CodigoError)obj).codigo));
	}
}
