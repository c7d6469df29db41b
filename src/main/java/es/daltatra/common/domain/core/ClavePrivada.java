/*
 * JPA entity for table core_clave_privada, holding a private key entry with its alias, name,
 * password and serial number. It also has optional start and end dates, an optional owning
 * OrganismoCesionario and an interoperabilidad flag. equals and hashCode depend only on alias, so
 * two instances with the same alias are equal whatever their ids.
 */
package es.daltatra.common.domain.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name="core_clave_privada")
public class ClavePrivada {

	@Column(length=256, nullable=false)
	private String alias;
	
	@Column(length=256, nullable=false)
	private String nombre;
	
	@Column(length=256, nullable=false)
	private String password;
	
	@Column(length=256, nullable=false)
	private String numeroSerie;
	
	/**
	 * Hibernate's native strategy chooses a sequence, identity or table generator according to the
	 * dialect. The sequence_name parameter only takes effect when a sequence is chosen.
	 */
	@GenericGenerator(name = "sequence",strategy = "native",parameters = {@Parameter(name = "sequence_name",value = "ID_CLAVE_PRIVADA_SEQUENCE")})
	@Id @GeneratedValue(generator="sequence")
	private long id; 
	
	private Date fechaAlta;
	
	private Date fechaBaja;
	
	public String getNombre() {
		return nombre;
	}
	
	
	/**
	 * This many-to-one is optional and uses the column organismo with a foreign key constraint
	 * named clavePrivada_Organismo. Its position between the nombre getter and setter has no
	 * effect on the mapping.
	 */
	@ManyToOne
	@JoinColumn(name="organismo",foreignKey= @ForeignKey(name="clavePrivada_Organismo"))
	private OrganismoCesionario organismo;

	/**
	 * The column is not null, and the Java initializer makes new instances false.
	 */
	@Column(name="interoperabilidad",nullable=false)
	private boolean interoperabilidad=false;
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


	public String getAlias() {
		return alias;
	}


	public void setAlias(String alias) {
		this.alias = alias;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public String getNumeroSerie() {
		return numeroSerie;
	}


	/**
	 * The parameter serialNumber is stored in numeroSerie.
	 */
	public void setNumeroSerie(String serialNumber) {
		this.numeroSerie = serialNumber;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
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


	public OrganismoCesionario getOrganismo() {
		return organismo;
	}


	public void setOrganismo(OrganismoCesionario organismo) {
		this.organismo = organismo;
	}


	public boolean isInteroperabilidad() {
		return interoperabilidad;
	}


	public void setInteroperabilidad(boolean interoperabilidad) {
		this.interoperabilidad = interoperabilidad;
	}


	@Override
	public int hashCode() {
		// Only alias feeds the hash, matching equals. A null alias hashes to a fixed value.
		HashCodeBuilder hcb=new HashCodeBuilder();
		hcb.append(getAlias());
		return hcb.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// There is no identity shortcut. EqualsBuilder treats two null aliases as equal and a null
		// against a non-null alias as unequal.
		if (!(obj instanceof ClavePrivada)) {
			return false;
		}
		ClavePrivada other=(ClavePrivada)obj;
		EqualsBuilder eqb=new EqualsBuilder();
		eqb.append(getAlias(), other.getAlias());
		return eqb.isEquals();
	}
	
	@Override
	public String toString() {
		// Only the class name, alias and nombre are printed; password, numeroSerie and the other
		// fields are left out.
		return getClass().getSimpleName() + " [alias=" + alias + ", nombre=" + nombre + "]";
	}
}
