/*
 * Groups the three blocks that both a SolicitudTransmision and a TransmisionDatos carry, written
 * in the fixed order solicitante, titular, transmision.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Generic data of a solicitud: who asks, about whom and the transmission ids.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "solicitante", "titular", "transmision" })
public class DatosGenericos implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Solicitante")
	private Solicitante solicitante;

	@XmlElement(name = "Titular")
	private Titular titular;

	// Carries the IdSolicitud that the store-message handler compares with its stored transmission
	// rows when an answer arrives, to decide which rows to update.
	@XmlElement(name = "Transmision")
	private Transmision transmision;

	public Solicitante getSolicitante() {
		return solicitante;
	}

	public void setSolicitante(Solicitante solicitante) {
		this.solicitante = solicitante;
	}

	public Titular getTitular() {
		return titular;
	}

	public void setTitular(Titular titular) {
		this.titular = titular;
	}

	public Transmision getTransmision() {
		return transmision;
	}

	public void setTransmision(Transmision transmision) {
		this.transmision = transmision;
	}
}
