/*
 * Maps the answer to a synchronous petition or to an answer request. The handler reads the state
 * from Atributos and, for each TransmisionDatos, fills IdTransmision and FechaGeneracion on the
 * stored transmission that has the same IdSolicitud.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer of a data service: its attributes and the transmissions of data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "atributos", "transmisiones" })
public class Respuesta implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Atributos")
	private Atributos atributos;

	@XmlElement(name = "Transmisiones")
	private Transmisiones transmisiones;

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}

	public Transmisiones getTransmisiones() {
		return transmisiones;
	}

	public void setTransmisiones(Transmisiones transmisiones) {
		this.transmisiones = transmisiones;
	}
}
