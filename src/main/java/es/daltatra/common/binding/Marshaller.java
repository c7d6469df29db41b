package es.daltatra.common.binding;

import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.util.XMLUtils;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a bean as the XML of a binding: the element takes the bean's class name, and every
 * element of the bean goes into the binding's namespace. Elements that already have a namespace,
 * such as what DatosEspecificos holds, keep theirs.
 */
@Component
public class Marshaller implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix of the binding's namespace. A prefix, rather than a default namespace, lets the
	 * absolute XPaths that WS-Security records of encrypted elements name them.
	 */
	private static final String PREFIX = "scsp";

	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<Class<?>, JAXBContext>();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public OMElement marshall(String binding, Object object) throws ScspException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Class type = object.getClass();
			getContext(type).createMarshaller().marshal(
					new JAXBElement(new QName(type.getSimpleName()), type, object), doc);
			renameNamespace(doc, doc.getDocumentElement(), null, binding);
			return XMLUtils.toOM(doc.getDocumentElement());
		} catch (Exception e) {
			String[] args = { "Error al realizar el marshall con el binding " + binding + ": " + e.getMessage() };
			throw ScspException.getScspException(e, "0504", args);
		}
	}

	static JAXBContext getContext(Class<?> type) throws JAXBException {
		JAXBContext context = CONTEXTS.get(type);
		if (context == null) {
			context = JAXBContext.newInstance(type);
			CONTEXTS.put(type, context);
		}
		return context;
	}

	/**
	 * Moves every element of the tree that is in the namespace from into the namespace to (with
	 * the binding's prefix), keeping its local name. Returns the element, which the DOM may have
	 * replaced.
	 */
	static Node renameNamespace(Document doc, Element element, String from, String to) {
		Node renamed = element;
		if (from == null ? element.getNamespaceURI() == null : from.equals(element.getNamespaceURI())) {
			renamed = doc.renameNode(element, to, to == null ? element.getLocalName() : PREFIX + ":" + element.getLocalName());
		}
		for (Node child = renamed.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				child = renameNamespace(doc, (Element) child, from, to);
			}
		}
		return renamed;
	}
}
