package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to an asynchronous petition: its attributes, with the state and the time estimated for the answer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "atributos" })
public class ConfirmacionPeticion implements Serializable {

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
