/*
 * Wraps the repeated TransmisionDatos elements of a Respuesta.
 */
package es.daltatra.bean.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The transmissions of data of a Respuesta.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Transmisiones implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "TransmisionDatos")
	private List<TransmisionDatos> transmisionDatos;

	/**
	 * Created on first access, so a Respuesta with no TransmisionDatos gives an empty list rather
	 * than null.
	 */
	public List<TransmisionDatos> getTransmisionDatos() {
		if (transmisionDatos == null) {
			transmisionDatos = new ArrayList<TransmisionDatos>();
		}
		return transmisionDatos;
	}
}
