/*
 * JPA entity for table core_req_modulo_pdf_cesionario. For each ModuloPdf, Servicio and
 * OrganismoCesionario triple it holds an activo flag and an orden position. ScspSchemaExporter
 * registers it, together with ModuloPdf, only when building non-emisor metadata.
 */
package es.daltatra.common.domain.core;

import es.daltatra.common.domain.id.ModuloPdfCesionarioId;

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
@Table(name="core_req_modulo_pdf_cesionario")
@IdClass(ModuloPdfCesionarioId.class)
public class ModuloPdfCesionario implements Serializable {
		
	private static final long serialVersionUID = 1L;
	

	/**
	 * The three references together form the composite key declared by ModuloPdfCesionarioId, and
	 * each is stored in its own join column with a named foreign key.
	 */
	@Id
	@ManyToOne
	@JoinColumn(name="modulo",foreignKey=@ForeignKey(name="fk_modulo_mod_pdf"))
	private ModuloPdf modulo;
	
	/**
	 * servicio and organismo are public fields, so code can also reach them without the setters,
	 * unlike modulo.
	 */
	@Id
	@ManyToOne
	@JoinColumn(name="servicio",foreignKey=@ForeignKey(name="fk_servicio_mod_pdf"))
	public Servicio servicio;
	
	@Id
	@ManyToOne
	@JoinColumn(name="organismo",foreignKey=@ForeignKey(name="fk_org_cesionario_mod_pdf"))
	public OrganismoCesionario organismo;
	
	/**
	 * The column defaults to 1 in the DDL, but the Java int starts at 0 and that field value is
	 * what gets written.
	 */
	@Column(name="activo", columnDefinition = "int default 1",nullable=false)
	private int activo;

	/**
	 * Place of the module in this requirente's receipt chain; the DAO lists by it.
	 */
	@Column(name="orden", nullable=false)
	private int order;


	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	public int getActivo() {
		return activo;
	}


	public void setActivo(int activo) {
		this.activo = activo;
	}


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
	
	@Override
	public int hashCode() {
		// The hash combines all three key references, in the same order equals compares them.
		return new HashCodeBuilder().append(modulo).append(servicio).append(organismo).toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModuloPdfCesionario ))	{
			return false;
		}
		if (this==obj) {			
			return true;
		}
		ModuloPdfCesionario m=(ModuloPdfCesionario)obj;
		// All three references on the other object must be non-null, because equals is called on
		// each.
		return m.modulo.equals(modulo) && m.servicio.equals(servicio) && m.organismo.equals(organismo); 
				
	}
		
}
