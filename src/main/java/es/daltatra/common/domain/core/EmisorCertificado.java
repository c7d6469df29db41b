/*
 * Persistent record of a certificate-issuing organism, with a generated numeric id, a required
 * name and tax code, and an optional withdrawal date, exposed through plain getters and setters
 * that hold no logic.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Organism that issues the certified data of a Servicio.
 */
@Entity
@Table(name="core_emisor_certificado")
public class EmisorCertificado implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id comes from Hibernate's native strategy, which uses the sequence
	 * ID_EMISOR_CERT_SEQUENCE where the database dialect supports sequences and otherwise uses the
	 * database's own identity mechanism.
	 */
	@GenericGenerator(name = "sequence",strategy = "native",parameters = {@Parameter(name = "sequence_name",value = "ID_EMISOR_CERT_SEQUENCE")})
	@Id @GeneratedValue(generator="sequence")
	private long id;

	@Column(length=50, nullable=false)
	private String nombre;

	@Column(length=16, nullable=false)
	private String cif;

	/**
	 * Nullable, and nothing in this class reads or compares it.
	 */
	private Date fechaBaja;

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

	public Date getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(Date fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
}
