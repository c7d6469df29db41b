/*
 * Persistent envelope record whose identity is the pair of petition and message type, mapped
 * through the TokenId id class, so a petition holds at most one token per message type. datos
 * carries the envelope text as a required large object, while clave and algoritmoEncriptacion are
 * optional columns.
 */
package es.daltatra.common.domain.core;

import es.daltatra.common.domain.id.TokenId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One stored SOAP envelope of a petition, per message type. An envelope that arrived encrypted
 * keeps its key in Base64 and its algorithm, so that it can be read later.
 */
@Entity
@Table(name="core_token_data")
@IdClass(TokenId.class)
public class Token implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@ManyToOne
	@JoinColumn(name="idpeticion",foreignKey=@ForeignKey(name="token_peticion"),nullable=false)
	private PeticionRespuesta peticion;

	@Id
	@ManyToOne
	@JoinColumn(name="tipomensaje",foreignKey=@ForeignKey(name="token_tipomensaje"),nullable=false)
	private TipoMensaje tipoMensaje;

	@Lob
	@Column(nullable=false)
	private String datos;

	/**
	 * Nullable column of up to 512 characters.
	 */
	@Column(length=512)
	private String clave;

	@Column(length=256)
	private String algoritmoEncriptacion;

	public PeticionRespuesta getPeticion() {
		return peticion;
	}

	public void setPeticion(PeticionRespuesta peticion) {
		this.peticion = peticion;
	}

	public TipoMensaje getTipoMensaje() {
		return tipoMensaje;
	}

	public void setTipoMensaje(TipoMensaje tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}

	public String getDatos() {
		return datos;
	}

	public void setDatos(String datos) {
		this.datos = datos;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getAlgoritmoEncriptacion() {
		return algoritmoEncriptacion;
	}

	public void setAlgoritmoEncriptacion(String algoritmoEncriptacion) {
		this.algoritmoEncriptacion = algoritmoEncriptacion;
	}
}
