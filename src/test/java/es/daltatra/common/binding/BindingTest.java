/*
 * Checks that each schema version's binding string is used as the namespace URI of the marshalled
 * XML. It also checks that unmarshalling accepts only XML in that same namespace. Free-form
 * DatosEspecificos content must keep its own namespace and text through a marshall–unmarshall
 * round trip. Unknown version or message-type lookups end in an ScspException.
 */
package es.daltatra.common.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import es.daltatra.TestContext;
import es.daltatra.bean.common.DatosEspecificos;
import es.daltatra.bean.common.Peticion;
import es.daltatra.common.config.BindingConfiguration;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.example.Example;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMElement;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BindingTest {

	@Test
	public void eachVersionWritesAndReadsOnlyItsOwnNamespace() throws Exception {
		BindingConfiguration config = TestContext.bean(BindingConfiguration.class);
		// The binding for a version and message type is a namespace URI: V2 and V3 differ, and the
		// example certificate's request binding is the V3 one.
		String v2 = config.getBinding("V2", BindingConfiguration.PETICION);
		String v3 = config.getBinding("V3", BindingConfiguration.PETICION);
		assertNotEquals(v2, v3);
		assertEquals(v3, config.getBindingPeticion(Example.CERTIFICADO));

		// A DOM element in a foreign namespace goes into DatosEspecificos.any, to show that
		// content the bindings don't model survives the round trip.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element consulta = doc.createElementNS("urn:datos", "ds:Consulta");
		consulta.setTextContent("x");
		Peticion peticion = Example.peticion("ID1", 1);
		peticion.getSolicitudes().getSolicitudTransmision().get(0).setDatosEspecificos(new DatosEspecificos());
		peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosEspecificos().getAny().add(consulta);

		OMElement xml = TestContext.bean(Marshaller.class).marshall(v3, peticion);
		// The root element of the marshalled XML is in the namespace given by the binding passed
		// to marshall.
		assertEquals(v3, xml.getNamespace().getNamespaceURI());
		Unmarshaller unmarshaller = TestContext.bean(Unmarshaller.class);
		Peticion leida = (Peticion) unmarshaller.unmarshall(xml, v3, Peticion.class);
		assertEquals("ID1", leida.getAtributos().getIdPeticion());
		Element any = leida.getSolicitudes().getSolicitudTransmision().get(0).getDatosEspecificos().getAny().get(0);
		assertEquals("urn:datos", any.getNamespaceURI());
		assertEquals("x", any.getTextContent());
		try {
			// Reading V3 XML with the V2 binding fails with 0504 instead of returning a partly
			// filled Peticion.
			unmarshaller.unmarshall(xml, v2, Peticion.class);
			fail();
		} catch (ScspException e) {
			assertEquals("0504", e.getScspCode());
		}
	}

	@Test
	public void unknownVersionOrTypeEndsInScspException() throws Exception {
		BindingConfiguration config = TestContext.bean(BindingConfiguration.class);
		// Each pair is a version and a message type. An unknown version (V9) and an unknown type
		// under a known version both give 0207.
		for (String[] pair : new String[][] { { "V9", BindingConfiguration.PETICION }, { "V3", "Otro" } }) {
			try {
				config.getBinding(pair[0], pair[1]);
				fail();
			} catch (ScspException e) {
				assertEquals("0207", e.getScspCode());
			}
		}
	}
}
