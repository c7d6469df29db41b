package es.daltatra.bean.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;

import org.w3c.dom.Element;

/**
 * Service-specific data: any XML, kept as the elements it holds, in their own namespaces.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DatosEspecificos implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAnyElement
	private List<Element> any;

	public List<Element> getAny() {
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return any;
	}
}
