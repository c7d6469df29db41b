/*
 * Root of a petition. The handler reads IdPeticion and CodigoCertificado from the attributes to
 * find or create the stored petition and its service, and each solicitud becomes one stored
 * transmission row.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Petition sent to a data service: its attributes and the solicitudes it carries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "atributos", "solicitudes" })
public class Peticion implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Atributos")
	private Atributos atributos;

	@XmlElement(name = "Solicitudes")
	private Solicitudes solicitudes;

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}

	public Solicitudes getSolicitudes() {
		return solicitudes;
	}

	public void setSolicitudes(Solicitudes solicitudes) {
		this.solicitudes = solicitudes;
	}
}
