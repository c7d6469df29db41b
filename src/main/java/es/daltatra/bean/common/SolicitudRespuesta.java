/*
 * Maps the message that asks for the answer to an asynchronous petition. When it is sent, the
 * handler updates the stored petition's last-poll date and stores the message. The handler finds
 * that petition through the IdPeticion in these Atributos, so the petition must already be stored.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for the answer of an asynchronous petition, by its attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "atributos" })
public class SolicitudRespuesta implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Atributos")
	private Atributos atributos;

	public Atributos getAtributos() {
		return atributos;
	}

	public void setAtributos(Atributos atributos) {
		this.atributos = atributos;
	}
}
