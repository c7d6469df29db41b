package es.daltatra.common.binding;

import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.util.XMLUtils;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;

/**
 * Reads the XML of a binding into a bean: the element must be in the binding's namespace, which
 * is how a message of another schema version is told apart.
 */
@Component
public class Unmarshaller implements Serializable {

	private static final long serialVersionUID = 1L;

	public Object unmarshall(OMElement element, String binding, Class<?> type) throws ScspException {
		try {
			if (!binding.equals(element.getNamespace() == null ? null : element.getNamespace().getNamespaceURI())) {
				throw new IllegalArgumentException("El elemento " + element.getQName() + " no pertenece al binding");
			}
			Element dom = XMLUtils.toDOM(element);
			dom = (Element) Marshaller.renameNamespace(dom.getOwnerDocument(), dom, binding, null);
			return Marshaller.getContext(type).createUnmarshaller().unmarshal(dom, type).getValue();
		} catch (Exception e) {
			String[] args = { "Error al realizar el unmarshall con el binding " + binding + ": " + e.getMessage() };
			throw ScspException.getScspException(e, "0504", args);
		}
	}
}
