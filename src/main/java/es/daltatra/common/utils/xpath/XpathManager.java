package es.daltatra.common.utils.xpath;

import es.daltatra.common.exceptions.ScspException;

import java.util.Iterator;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.xpath.AXIOMXPath;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XPath over Axiom and DOM trees. Text results are the text of the first node matched, and null
 * when nothing matches.
 */
public class XpathManager {

	private static final Log LOG = LogFactory.getLog(XpathManager.class);

	/**
	 * The first element below root, at any depth and in document order, with this local name;
	 * root itself is not considered.
	 */
	public OMElement getChildrenWithNameRecursive(OMElement root, String localName) {
		if (root == null) {
			return null;
		}
		Iterator<?> children = root.getChildElements();
		while (children.hasNext()) {
			OMElement child = (OMElement) children.next();
			if (localName.equals(child.getLocalName())) {
				return child;
			}
			OMElement found = getChildrenWithNameRecursive(child, localName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public String evalXPathExp(String expression, OMElement element) throws ScspException {
		Object node = selectSingleNode(expression, element);
		if (node == null) {
			return null;
		}
		if (node instanceof OMText) {
			return ((OMText) node).getText();
		}
		if (node instanceof OMElement) {
			return ((OMElement) node).getText();
		}
		if (node instanceof OMAttribute) {
			return ((OMAttribute) node).getAttributeValue();
		}
		return String.valueOf(node);
	}

	/**
	 * Any failure is only logged, and gives null.
	 */
	public String evalXPathExp(String expression, Element element) {
		try {
			Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(expression, element, XPathConstants.NODE);
			return node == null ? null : node.getTextContent();
		} catch (Exception e) {
			LOG.error("Error evaluando la expresion xpath " + expression, e);
			return null;
		}
	}

	/**
	 * The first element matched, or null when the first node matched is not an element.
	 */
	public OMElement evalNodeXPathExp(String expression, OMElement element) throws ScspException {
		Object node = selectSingleNode(expression, element);
		return node instanceof OMElement ? (OMElement) node : null;
	}

	private Object selectSingleNode(String expression, OMNode element) throws ScspException {
		try {
			return new AXIOMXPath(expression).selectSingleNode(element);
		} catch (Exception e) {
			String[] args = { "Error evaluando la expresion xpath " + expression + ": " + e.getMessage() };
			throw ScspException.getScspException(e, "0504", args);
		}
	}
}
