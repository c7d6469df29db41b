/*
 * Holds the attribute block that petitions, answers, confirmations and answer requests all share.
 * JAXB maps each field to the element named in its annotation, and propOrder fixes the order in
 * which those elements are written.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Attributes of a message: petition id, number of solicitudes, time stamp, state and certificate code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "idPeticion", "numElementos", "timeStamp", "estado", "codigoCertificado" })
public class Atributos implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "IdPeticion")
	private String idPeticion;

	// Declared as Integer, so an absent NumElementos unmarshals to null. The store-message handler
	// does not read this value: it counts the children of Solicitudes itself.
	@XmlElement(name = "NumElementos")
	private Integer numElementos;

	@XmlElement(name = "TimeStamp")
	private String timeStamp;

	// Filled in the data service's answers. The store-message handler reads CodigoEstado,
	// LiteralError and TiempoEstimadoRespuesta from the Estado below Atributos to update the
	// stored petition.
	@XmlElement(name = "Estado")
	private Estado estado;

	@XmlElement(name = "CodigoCertificado")
	private String codigoCertificado;

	public String getIdPeticion() {
		return idPeticion;
	}

	public void setIdPeticion(String idPeticion) {
		this.idPeticion = idPeticion;
	}

	public Integer getNumElementos() {
		return numElementos;
	}

	public void setNumElementos(Integer numElementos) {
		this.numElementos = numElementos;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public String getCodigoCertificado() {
		return codigoCertificado;
	}

	public void setCodigoCertificado(String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}
}
