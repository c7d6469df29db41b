/*
 * Persistent record of one solicitud inside a petition, keyed by idSolicitud together with the
 * owning petition through the TransmisionId id class. The same idSolicitud may therefore repeat
 * across petitions but not within one. Besides the key, it keeps the requester, document holder,
 * civil servant, purpose, consent and case file as length-bounded strings. It also keeps the
 * emisor's transmission id, the generation date, a state code and error text. The class only holds
 * these values and has no logic.
 */
package es.daltatra.common.domain.core;

import es.daltatra.common.domain.id.TransmisionId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One solicitud of a petition: who asked, about whom and why, and, once answered, the emisor's
 * idTransmision and its state.
 */
@Entity
@Table(name="core_transmision")
@IdClass(TransmisionId.class)
public class Transmision implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Up to 64 characters; together with peticion it forms the primary key.
	 */
	@Id
	@Column(length=64)
	private String idSolicitud;

	/**
	 * A many-to-one join stored as idpeticion; as part of the key it may not be null.
	 */
	@Id
	@ManyToOne
	@JoinColumn(name="idpeticion",foreignKey=@ForeignKey(name="transmision_peticion"),nullable=false)
	private PeticionRespuesta peticion;

	/**
	 * The only required column besides the key; every other descriptive column here may be null.
	 */
	@Column(length=16, nullable=false)
	private String idSolicitante;

	@Column(length=256)
	private String nombreSolicitante;

	@Column(length=16)
	private String tipoDocTitular;

	@Column(length=16)
	private String docTitular;

	@Column(length=256)
	private String nombreTitular;

	@Column(length=16)
	private String nifFuncionario;

	@Column(length=256)
	private String nombreFuncionario;

	@Column(length=256)
	private String finalidad;

	/**
	 * Limited to three characters.
	 */
	@Column(length=3)
	private String consentimiento;

	/**
	 * Up to 65 characters.
	 */
	@Column(length=65)
	private String expediente;

	/**
	 * The emisor's own identifier, separate from idSolicitud and not part of the key, so it can
	 * stay null.
	 */
	@Column(length=64)
	private String idTransmision;

	private Date fechaGeneracion;

	/**
	 * Room for a four-character state code, such as "0002".
	 */
	@Column(length=4)
	private String estado;

	/**
	 * Error text of up to 4000 characters.
	 */
	@Column(length=4000)
	private String error;

	public String getIdSolicitud() {
		return idSolicitud;
	}

	public void setIdSolicitud(String idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public PeticionRespuesta getPeticion() {
		return peticion;
	}

	public void setPeticion(PeticionRespuesta peticion) {
		this.peticion = peticion;
	}

	public String getIdSolicitante() {
		return idSolicitante;
	}

	public void setIdSolicitante(String idSolicitante) {
		this.idSolicitante = idSolicitante;
	}

	public String getNombreSolicitante() {
		return nombreSolicitante;
	}

	public void setNombreSolicitante(String nombreSolicitante) {
		this.nombreSolicitante = nombreSolicitante;
	}

	public String getTipoDocTitular() {
		return tipoDocTitular;
	}

	public void setTipoDocTitular(String tipoDocTitular) {
		this.tipoDocTitular = tipoDocTitular;
	}

	public String getDocTitular() {
		return docTitular;
	}

	public void setDocTitular(String docTitular) {
		this.docTitular = docTitular;
	}

	public String getNombreTitular() {
		return nombreTitular;
	}

	public void setNombreTitular(String nombreTitular) {
		this.nombreTitular = nombreTitular;
	}

	public String getNifFuncionario() {
		return nifFuncionario;
	}

	public void setNifFuncionario(String nifFuncionario) {
		this.nifFuncionario = nifFuncionario;
	}

	public String getNombreFuncionario() {
		return nombreFuncionario;
	}

	public void setNombreFuncionario(String nombreFuncionario) {
		this.nombreFuncionario = nombreFuncionario;
	}

	public String getFinalidad() {
		return finalidad;
	}

	public void setFinalidad(String finalidad) {
		this.finalidad = finalidad;
	}

	public String getConsentimiento() {
		return consentimiento;
	}

	public void setConsentimiento(String consentimiento) {
		this.consentimiento = consentimiento;
	}

	public String getExpediente() {
		return expediente;
	}

	public void setExpediente(String expediente) {
		this.expediente = expediente;
	}

	public String getIdTransmision() {
		return idTransmision;
	}

	public void setIdTransmision(String idTransmision) {
		this.idTransmision = idTransmision;
	}

	public Date getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(Date fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
