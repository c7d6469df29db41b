/*
 * Wraps the solicitudes of a petition as repeated SolicitudTransmision elements.
 */
package es.daltatra.bean.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The solicitudes of a petition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Solicitudes implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "SolicitudTransmision")
	private List<SolicitudTransmision> solicitudTransmision;

	/**
	 * Creates the list on first access, so it never returns null. There is no setter: callers add
	 * to the returned list, as the example's builder does.
	 */
	public List<SolicitudTransmision> getSolicitudTransmision() {
		if (solicitudTransmision == null) {
			solicitudTransmision = new ArrayList<SolicitudTransmision>();
		}
		return solicitudTransmision;
	}
}
