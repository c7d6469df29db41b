/*
 * Maps the state block of an answer's Atributos. The handler copies CodigoEstado to the petition
 * and to every matched transmission, copies LiteralError to the petition's error, and turns
 * TiempoEstimadoRespuesta into a due date.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * State of a petition as the data service reports it. TiempoEstimadoRespuesta is in hours.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "codigoEstado", "codigoEstadoSecundario", "literalError", "tiempoEstimadoRespuesta" })
public class Estado implements Serializable {

	private static final long serialVersionUID = 1L;

	// Stored as the petition's state once an answer arrives; before that, the handler itself
	// writes 0001 each time it sends the petition.
	@XmlElement(name = "CodigoEstado")
	private String codigoEstado;

	@XmlElement(name = "CodigoEstadoSecundario")
	private String codigoEstadoSecundario;

	@XmlElement(name = "LiteralError")
	private String literalError;

	// The handler adds the value times 3600000 ms to the current time, so 2 gives a due date
	// 7,200,000 ms ahead. A blank or absent value sets no due date.
	@XmlElement(name = "TiempoEstimadoRespuesta")
	private Integer tiempoEstimadoRespuesta;

	public String getCodigoEstado() {
		return codigoEstado;
	}

	public void setCodigoEstado(String codigoEstado) {
		this.codigoEstado = codigoEstado;
	}

	public String getCodigoEstadoSecundario() {
		return codigoEstadoSecundario;
	}

	public void setCodigoEstadoSecundario(String codigoEstadoSecundario) {
		this.codigoEstadoSecundario = codigoEstadoSecundario;
	}

	public String getLiteralError() {
		return literalError;
	}

	public void setLiteralError(String literalError) {
		this.literalError = literalError;
	}

	public Integer getTiempoEstimadoRespuesta() {
		return tiempoEstimadoRespuesta;
	}

	public void setTiempoEstimadoRespuesta(Integer tiempoEstimadoRespuesta) {
		this.tiempoEstimadoRespuesta = tiempoEstimadoRespuesta;
	}
}
