/*
 * JPA entity for table core_cache_certificados, keyed by the pair autoridadcertif and numserie
 * through CacheCertificadoId. Each row holds an integer revocado flag and the time the certificate
 * was checked. equals and hashCode use only the two key fields.
 */
package es.daltatra.common.domain.core;

import es.daltatra.common.domain.id.CacheCertificadoId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@IdClass(CacheCertificadoId.class)
@Table(name="core_cache_certificados")
public class CacheCertificado implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The column is not null with a DDL default of 0, and the Java int also starts at 0. An
	 * instance built with the no-arg constructor therefore persists 0 unless revocado is set.
	 */
	@Column(name="revocado", columnDefinition = "int default 0",nullable=false)
	private int revocado;
	
	/**
	 * tiempocomprobacion must be set before persisting, because the column is not null.
	 */
	@Column(nullable=false)
	private Date tiempocomprobacion;
	
	@Id
	@Column(length=512, nullable=false)
	private String autoridadcertif;
	
	@Id
	@Column(length=256)
	private String numserie;
	

	public CacheCertificado(String numserie, String autoridadcertif,Date tiempocomprobacion,int revocado) {
		super();		
		this.numserie = numserie;
		this.autoridadcertif = autoridadcertif;
		this.tiempocomprobacion=tiempocomprobacion;
		this.revocado=revocado;
	}
	
	/**
	 * JPA needs this no-arg constructor to instantiate rows loaded from the table.
	 */
	public CacheCertificado()  {};
	
	public int getRevocado() {
		return revocado;
	}

	public void setRevocado(int revocado) {
		this.revocado = revocado;
	}

	public Date getTiempocomprobacion() {
		return tiempocomprobacion;
	}


	public void setTiempocomprobacion(Date tiempocomprobacion) {
		this.tiempocomprobacion = tiempocomprobacion;
	}


	public String getAutoridadcertif() {
		return autoridadcertif;
	}

	public void setAutoridadcertif(String autoridadcertif) {
		this.autoridadcertif = autoridadcertif;
	}

	public String getNumserie() {
		return numserie;
	}

	public void setNumserie(String numserie) {
		this.numserie = numserie;
	}

	@Override
	public int hashCode() {
		// The hash is built from the same two fields that equals compares, so equal entries hash
		// alike. HashCodeBuilder accepts null fields.
		return new HashCodeBuilder().append(autoridadcertif).append(numserie).toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// The instanceof test runs first, so a null argument returns false.
		if (!(obj instanceof CacheCertificado ))	{
			return false;
		}
		if (this==obj) {			
			return true;
		}
		CacheCertificado t=(CacheCertificado)obj;
		// Both objects need non-null autoridadcertif and numserie here, because String.equals is
		// called on them directly.
		return t.autoridadcertif.equals(autoridadcertif) && numserie.equals(t.numserie);
	}
}
