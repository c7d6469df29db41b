/*
 * JPA entity for table core_modulo_configuracion, linking a Modulo to a Servicio with per-service
 * activoEntrada and activoSalida flags. The composite key is both references, through
 * ModuloConfiguracionId. Equality and hashing delegate to the referenced Modulo and Servicio.
 */
package es.daltatra.common.domain.core;

import es.daltatra.common.domain.id.ModuloConfiguracionId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name="core_modulo_configuracion")
@IdClass(ModuloConfiguracionId.class)
public class ModuloConfiguracion implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@ManyToOne
	@JoinColumn(name="modulo",foreignKey=@ForeignKey(name="mod_conf_modulo"),nullable=false)
	private Modulo modulo;
	
	@Id
	@ManyToOne
	@JoinColumn(name="certificado",foreignKey=@ForeignKey(name="mod_conf_servicio"),nullable=false)
	private Servicio servicio;
	
	/**
	 * As in Modulo, the column defaults to 1 in the DDL, but the Java int starts at 0, and
	 * Hibernate writes that field value.
	 */
	@Column(name="activoEntrada", columnDefinition = "int default 1",nullable=false)
	private int activoEntrada;
	
	@Column(name="activoSalida", columnDefinition = "int default 1",nullable=false)
	private int activoSalida;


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
		// The hash comes from Modulo.hashCode and Servicio.hashCode. For Modulo that is its
		// nombre's hash, or the identity hash when nombre is null.
		return new HashCodeBuilder().append(modulo).append(servicio).toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModuloConfiguracion ))	{
			return false;
		}
		if (this==obj) {			
			return true;
		}
		ModuloConfiguracion m=(ModuloConfiguracion)obj;
		// The other object's modulo and servicio must both be non-null, because equals is called
		// on them directly.
		return m.modulo.equals(modulo) && m.servicio.equals(servicio);
	}
}
