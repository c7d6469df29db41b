/*
 * Maps the ids block of a solicitud and of a transmission of data. The petition sends the
 * certificate code and IdSolicitud; the answer adds the emisor's IdTransmision and
 * FechaGeneracion, which the handler copies onto the stored row that matches.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ids of a transmission: certificate, solicitud, the emisor's transmission id and when it was made.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "codigoCertificado", "idSolicitud", "idTransmision", "fechaGeneracion" })
public class Transmision implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CodigoCertificado")
	private String codigoCertificado;

	@XmlElement(name = "IdSolicitud")
	private String idSolicitud;

	@XmlElement(name = "IdTransmision")
	private String idTransmision;

	// Kept as text here. The handler parses it with DateUtils when storing it, and stores null
	// when the element is absent.
	@XmlElement(name = "FechaGeneracion")
	private String fechaGeneracion;

	public String getCodigoCertificado() {
		return codigoCertificado;
	}

	public void setCodigoCertificado(String codigoCertificado) {
		this.codigoCertificado = codigoCertificado;
	}

	public String getIdSolicitud() {
		return idSolicitud;
	}

	public void setIdSolicitud(String idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public String getIdTransmision() {
		return idTransmision;
	}

	public void setIdTransmision(String idTransmision) {
		this.idTransmision = idTransmision;
	}

	public String getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(String fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}
}
