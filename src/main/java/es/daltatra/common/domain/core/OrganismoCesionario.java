/*
 * Persistent requirente organism with a generated id, name, cif, blocked flag, start and end
 * dates, and a logo image. Equality and hash code rest only on the numeric id. Two instances
 * loaded separately for the same row therefore compare equal. Unsaved instances, whose id is still
 * 0, all compare equal to each other.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Requirente organism, known by its cif. A blocked one, or one whose fechaBaja has passed, may not
 * ask for data. logo holds the image its receipts show.
 */
@Entity
@Table(name="core_organismo_cesionario")
public class OrganismoCesionario implements Serializable {

	private static final long serialVersionUID = 1L;

	@GenericGenerator(name = "sequence",strategy = "native",parameters = {@Parameter(name = "sequence_name",value = "ID_ORG_CESIONARIO_SEQUENCE")})
	@Id @GeneratedValue(generator="sequence")
	private long id;

	@Column(length=50, nullable=false)
	private String nombre;

	@Column(length=50, nullable=false)
	private String cif;

	/**
	 * A primitive boolean, so a new instance starts unblocked (false) until it is set.
	 */
	@Column(nullable=false)
	private boolean bloqueado;

	private Date fechaAlta;

	private Date fechaBaja;

	@Lob
	private byte[] logo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}

	public Date getFechaAlta() {
		return fechaAlta;
	}

	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}

	public Date getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(Date fechaBaja) {
		this.fechaBaja = fechaBaja;
	}

	public byte[] getLogo() {
		return logo;
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
		// Long.hashCode; id 5 gives 5.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OrganismoCesionario)) {
			return false;
		}
		// The id is assigned when the entity is saved, so both equality and the hash code change
		// at that step. An instance placed in a hash set or used as a map key before saving will
		// be found in the wrong bucket afterwards.
		return this==obj || id==((OrganismoCesionario)obj).id;
	}
}
