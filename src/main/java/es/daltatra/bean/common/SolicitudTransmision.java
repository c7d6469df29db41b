/*
 * Maps one solicitud of a Peticion: the generic block, which the handler reads to create a
 * transmission row, and a service-specific block that JAXB keeps as raw DOM elements.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One request for data: its generic and its service-specific data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "datosGenericos", "datosEspecificos" })
public class SolicitudTransmision implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "DatosGenericos")
	private DatosGenericos datosGenericos;

	// May stay null, as in the example's petitions; JAXB then writes no DatosEspecificos element.
	@XmlElement(name = "DatosEspecificos")
	private DatosEspecificos datosEspecificos;

	public DatosGenericos getDatosGenericos() {
		return datosGenericos;
	}

	public void setDatosGenericos(DatosGenericos datosGenericos) {
		this.datosGenericos = datosGenericos;
	}

	public DatosEspecificos getDatosEspecificos() {
		return datosEspecificos;
	}

	public void setDatosEspecificos(DatosEspecificos datosEspecificos) {
		this.datosEspecificos = datosEspecificos;
	}
}
