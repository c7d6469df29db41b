/*
 * JPA entity for table core_modulo, keyed by nombre of up to 256 characters, with a required
 * description and two integer flags, activoEntrada and activoSalida. ModuloConfiguracion refers to
 * it.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="core_modulo")
public class Modulo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Id
 	@Column(length=256)
	private String nombre;
	
	@Column(length=512, nullable=false)
	private String descripcion;
	
	/**
	 * The DDL default of 1 applies only to inserts that omit the column. Hibernate writes the
	 * field value, so an instance whose flags are never set stores 0.
	 */
	@Column(name="activoEntrada", columnDefinition = "int default 1",nullable=false)
	private int activoEntrada;
	
	@Column(name="activoSalida", columnDefinition = "int default 1",nullable=false)
	private int activoSalida;
	
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public int getActivoEntrada() {
		return activoEntrada;
	}
	public void setActivoEntrada(int active) {
		this.activoEntrada = active;
	}
	
	public int getActivoSalida() {
		return activoSalida;
	}
	public void setActivoSalida(int active) {
		this.activoSalida = active;
	}
	
	@Override
	public int hashCode() {
		// A null nombre falls back to the identity hash, so the hash agrees with equals only once
		// nombre is set.
		return nombre==null?super.hashCode():nombre.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Modulo ))	{
			return false;
		}
		if (this==obj) {			
			return true;
		}
		Modulo m=(Modulo)obj;
		// The other module's nombre must be non-null, because equals is called on it.
		return m.nombre.equals(nombre);
	}
}
