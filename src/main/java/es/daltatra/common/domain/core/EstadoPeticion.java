package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * State a petition can be in. codigo is the number of the four-digit state, so 2 stands for
 * "0002".
 */
@Entity
@Table(name="core_estado_peticion")
public class EstadoPeticion implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private int codigo;

	@Column(length=50, nullable=false)
	private String nombre;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
