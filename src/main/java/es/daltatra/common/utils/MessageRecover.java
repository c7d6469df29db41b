package es.daltatra.common.utils;

import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.common.binding.Unmarshaller;
import es.daltatra.common.config.BindingConfiguration;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.ServicioDao;
import es.daltatra.common.dao.TipoMensajeDao;
import es.daltatra.common.dao.TokenDao;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.core.TipoMensaje;
import es.daltatra.common.domain.core.Token;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.exceptions.ScspExceptionManager;
import es.daltatra.common.security.XMLEncryptionHelper;
import es.daltatra.common.utils.xpath.XpathManager;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementaci&oacute;n de la clase encargada de recuperar los mensajes (en
 * formato XML o objeto) de la base de datos del SCSP
 */
@Component
public class MessageRecover implements Serializable {
	private static final long serialVersionUID = -7342508691971338049L;
	private static final Log log = LogFactory.getLog(MessageRecover.class);
	/**
	 * Matches the TransmisionDatos whose DatosGenericos/Transmision/IdTransmision text equals the
	 * %s argument exactly; local-name() ignores namespace prefixes. The id is inserted into the
	 * expression as given.
	 */
	private static final String XPATH_SEARCH_TRANSMISION = "//*[local-name()='TransmisionDatos']"
			+ "[./*[local-name()='DatosGenericos']/*[local-name()='Transmision']/*[local-name()='IdTransmision']"
			+ "[ text() = '%s']]";
	/**
	 * Any text under a CipherValue element marks the stored message as encrypted.
	 */
	private static final String XPATH_CIPHER_TEXT = "//*[local-name()='CipherValue']/text()";
	private PeticionRespuestaDao peticionRespuestaDao;
	private TipoMensajeDao tipoMensajeDao;
	private ServicioDao servicioDao;
	private TokenDao tokenDao;
	private Unmarshaller unmarshaller;
	private XPath xpath;
	private BindingConfiguration bindingConfig;

	/**
	 * Constructor con parametros
	 *
	 * @param tokenDao
	 * @param peticionRespuestaDao
	 * @param servicioDao
	 * @param unmarshaller
	 * @param tipoMensajeDao
	 * @param bindingConfig
	 */
	@Autowired
	public MessageRecover(TokenDao tokenDao,
			PeticionRespuestaDao peticionRespuestaDao, ServicioDao servicioDao,
			Unmarshaller unmarshaller, TipoMensajeDao tipoMensajeDao,
			BindingConfiguration bindingConfig) {

		this.peticionRespuestaDao = peticionRespuestaDao;
		this.tokenDao = tokenDao;
		this.tipoMensajeDao = tipoMensajeDao;
		this.bindingConfig = bindingConfig;
		this.unmarshaller = unmarshaller;
		this.servicioDao = servicioDao;
		xpath = XPathFactory.newInstance().newXPath();
	}

	/**
	 * Recuperar mensaje.
	 *
	 * @param idpeticion
	 * @param tipo
	 * @return
	 * @throws ScspException
	 */
	public Object recoverMessage(String idpeticion, int tipo)
			throws ScspException {

		PeticionRespuesta peticion = peticionRespuestaDao.select(idpeticion);
		if (peticion == null) {
			String[] args = {idpeticion};
			throw new ScspException(
					ScspExceptionManager.getDescription("0244", args), "0244");
		}
		// Type codes used in this class: 0 Peticion, 1 ConfirmacionPeticion, 2 SolicitudRespuesta,
		// 3 Respuesta, 4 Fault.
		TipoMensaje tipoMensaje = tipoMensajeDao.select(tipo);
		Token token = tokenDao.select(tipoMensaje, peticion);

		if (token == null) {
			throw new ScspException("No existe el mensaje de tipo " + tipo
					+ ", para el idpeticion " + idpeticion,
					"0244");
		}
		// Every exception raised inside this block, including the 0207 for an unknown binding,
		// leaves the method as a new 0244 carrying the original message.
		try {

			// 4: mensaje de tipo Fault
			if (4 == tipo) {
				log.debug("Se quiere recuperar un objeto de tipo Fault");
				// A Fault is parsed straight from the stored text into a DOM element, skipping
				// decryption and unmarshalling.
				return stringToElement(token.getDatos());
			}
			String data = token.getDatos();

			OMElement elem = descifrarXML(data,
					token.getAlgoritmoEncriptacion(), token.getClave());

			// The binding depends on the service's certificate code, so the Servicio is reloaded
			// by the id held in the peticion.
			Servicio servicio = servicioDao.select(peticion.getServicio()
					.getId());

			String bindingName = getBindingName(tipoMensaje,
					servicio.getCodCertificado());

			if (bindingName == null) {
				throw new ScspException(ScspExceptionManager
						.getDescription("0207", null)
						+ ":El tipo de mensaje "
						+ tipo + ", no existe", "0207");
			}
			Iterator<OMElement> childs = elem.getChildElements();
			if (childs == null) {
				throw new ScspException(
						"No existe un nodo Respuesta en el token data asociado al id "
								+ idpeticion, "0244");
			}

			// The payload to unmarshal is the first element inside the envelope's Body.
			OMElement response = getElementResponse(childs);
			if (response == null) {
				throw new ScspException(
						"No existe un nodo Respuesta en el token data asociado al id "
								+ idpeticion, "0244");
			}

			Object objeto = null;
			try {
				log.debug("Intenamos marshallizar el objeto en base al esquema actual");
				// The first attempt uses the binding configured for this certificate; if it fails,
				// every other configured version is tried before giving up.
				objeto = returnObjeto(tipoMensaje, response, bindingName);
			} catch (Exception e) {
				log.error("Error recuperando el mensaje ", e);

				/*
				 * En el caso de que la marshalización no se produzca de forma
				 * correcta se intenta la marhsalizacion con todas las demas
				 * versiones existentes.
				 */

				objeto = returnObjetoAlternativesEsquemas(tipoMensaje, response,
						bindingName);

				if (objeto == null)
					throw new ScspException(
							"No se ha podido recuperar la petición "
									+ e.getMessage(), "0244");

			}
			return objeto;
		} catch (Exception e) {
			log.error("Error recuperando el objeto", e);
			String[] arg = {e.getMessage()};
			throw new ScspException(
					ScspExceptionManager.getDescription("0244", arg), "0244");
		}
	}

	/**
	 * En la caso de recuperación del mensaje se intenta las marshalizacion con
	 * todas las versiones de la api existentes en el sistema.
	 *
	 * @param tipo
	 * @param response
	 * @param bindingName
	 * @return
	 */
	private Object returnObjetoAlternativesEsquemas(TipoMensaje tipo,
			OMElement response, String bindingName) {
		// Tries each configured version's binding for this message type, skipping the one already
		// tried. The first that unmarshals wins, so the result follows the map's key iteration
		// order; null when none succeeds.
		Map<String, Map<String, String>> bindings = bindingConfig.getBindingsConfiguration();

		Set<String> versiones = bindings.keySet();
		for (String version : versiones) {
			String tipoMensaje = null;
			if (tipo.getTipo() == 3)
				tipoMensaje = BindingConfiguration.RESPUESTA;
			if (tipo.getTipo() == 1)
				tipoMensaje = BindingConfiguration.CONFIRMACION;
			if (tipo.getTipo() == 2)
				tipoMensaje = BindingConfiguration.SOLICITUD;
			if (tipo.getTipo() == 0)
				tipoMensaje = BindingConfiguration.PETICION;

			// An unknown type code, or a failed binding lookup for any version, ends the whole
			// search with null instead of moving on to the next version.
			if (tipoMensaje == null)
				return null;
			String bindingNameAlt = null;
			try {
				bindingNameAlt = bindingConfig.getBinding(version, tipoMensaje);
			} catch (ScspException e) {
				log.error("No se ha podido recuperar el binding . Error: ", e);
				return null;
			}
			// This binding already failed in recoverMessage.
			if (bindingNameAlt.compareTo(bindingName) != 0) {

				try {
					return returnObjeto(tipo, response, bindingNameAlt);
				} catch (Exception e) {

					log.error("No se ha podido recuperar el objeto con la configuracion : "
							+ tipo.getDescripcion()
							+ " + binding: "
							+ bindingNameAlt + ". Error: ", e);
				}
			}
		}
		return null;
	}

	/**
	 * Recuperar una transmisión en base a su respuesta y el identificador(idtransmision)
	 * indico. Una petición puede devolver o emitir varios transmisiones de datos
	 * por tanto se recuperar una respuesta con la tranismisión en base al
	 * idtransmison asociado.
	 *
	 * @param idpeticion
	 * @param idtransmision
	 * @return
	 * @throws ScspException
	 */
	public OMElement recoverTransmisionDatos(String idpeticion,
			String idtransmision) throws ScspException {
		try {

			// Always reads the Respuesta (type 3) token. Any failure, including the 0244 for an
			// unknown peticion, leaves as code 0207; no token, empty token data or an unknown
			// transmission id gives null.
			PeticionRespuesta peticion = peticionRespuestaDao
					.select(idpeticion);
			if (peticion == null) {
				throw new ScspException(ScspExceptionManager.getDescription(
						"0244", null), "0244");
			}
			TipoMensaje tipoMensaje = tipoMensajeDao
					.select(3);
			Token token = tokenDao.select(tipoMensaje, peticion);
			String data = token != null ? token.getDatos() : null;
			if (data == null) {
				log.debug("No existe respuesta para el identificador de peticion "
								+ idpeticion);
				return null;
			}
			OMElement elem = descifrarXML(data,
					token.getAlgoritmoEncriptacion(), token.getClave());
			return getTransmision(elem, idtransmision);

		} catch (Exception e) {
			log.error(String.format(
					"Error recuperando transmision de datos %s-%s", idpeticion,
					idtransmision), e);
			throw new ScspException(ScspExceptionManager.getDescription(
					"0207", null)
					+ ":" + e.getMessage(), "0207");
		}

	}

    /**
     * Recuperar mensaje XML
     *
     * @param idpeticion
     * @param tipo
     * @return
     * @throws ScspException
     */
    public OMElement recoverXMLMessage(String idpeticion, int tipo) throws ScspException {
            try {
                    PeticionRespuesta peticion = peticionRespuestaDao.select(idpeticion);

                    if (peticion == null) {
                            throw new ScspException(ScspExceptionManager.getDescription("0244", null), "0244");
                    }

                    TipoMensaje tipoMensaje = tipoMensajeDao.select(tipo);
                    Token token = tokenDao.select(tipoMensaje, peticion);

                    // Unlike recoverMessage, a missing token or token data returns null instead of
                    // throwing.
                    String data = token != null ? token.getDatos() : null;
                    if (data == null) {
                            log.warn(String.format(
                                            "No existe el tipo de mesaje %d con el identificador %s ", tipo, idpeticion));
                            return null;
                    }

                    return descifrarXML(data,
                                    token.getAlgoritmoEncriptacion(), token.getClave());


            } catch (Exception e) {
                    log.error(String.format("Error recuperando mensaje SCSP %s", idpeticion), e);
                    // The 0244 thrown for an unknown peticion is caught here too and leaves as
                    // 0207.
                    throw new ScspException(ScspExceptionManager.getDescription("0207", null) + ":" + e.getMessage(), "0207" );
            }
    }

	/**
	 * Obtiene un objeto TransmisionDatos de BEAN, a partir del identificador de peticion y el identificador
	 * de la transmision que se quiere recuperar
	 * @param idpeticion
	 * @param idtransmision identificador de la transmision que se quiere obtener
	 * @return objeto TransmisionDatos
	 * @throws ScspException
	 */
	public TransmisionDatos getTransmisionDatos(String idpeticion, String idtransmision) throws ScspException{

		// No stored response and an unknown transmission id both become 0207 errors here, unlike
		// recoverTransmisionDatos which returns null.
		OMElement response = recoverXMLMessage(idpeticion,3);
		if(response == null){
			String err = String.format("No existe un mensaje de tipo respuesta asociado al idpeticion %s",idpeticion);
			throw new ScspException(err,"0207");
		}
		OMElement t = getTransmision(response, idtransmision);
		if(t == null){
			String err = String.format("No existe una transmision con id %s en la respuesta con idpeticion %s",idtransmision,idpeticion);
			throw new ScspException(err,"0207");
		}

		XpathManager manager = new XpathManager();
		// The certificate code that picks the Respuesta binding is read from the decrypted
		// response itself, not from the Servicio table.
		String codCertificado = manager.evalXPathExp(String.format("//*[local-name()='%s']", "CodigoCertificado"),response);

		TipoMensaje tiporespuesta = tipoMensajeDao.select(3);

		return (TransmisionDatos)this.unmarshaller.unmarshall(t, getBindingName(tiporespuesta, codCertificado), TransmisionDatos.class);
	}

	/**
	 * Recuperar un tipo de mensaje;
	 *
	 * @param tipo
	 * @param response
	 * @param bindingName
	 * @return
	 * @throws ScspException
	 */

	private Object returnObjeto(TipoMensaje tipo, OMElement response,
			String bindingName) throws ScspException {

		// These type codes must stay in step with getBindingName and
		// returnObjetoAlternativesEsquemas; any other code raises 0244.
		if (tipo.getTipo() == 3)
			return unmarshaller.unmarshall(response, bindingName,
					Respuesta.class);
		if (tipo.getTipo() == 1)
			return unmarshaller.unmarshall(response, bindingName,
					ConfirmacionPeticion.class);
		if (tipo.getTipo() == 2)
			return unmarshaller.unmarshall(response, bindingName,
					SolicitudRespuesta.class);
		if (tipo.getTipo() == 0)
			return unmarshaller.unmarshall(response, bindingName,
					Peticion.class);

		throw new ScspException(ScspExceptionManager.getDescription("0244",
				null) + ": No se pudo recuperar el mensaje", "0244");
	}

	/**
	 * Obtener el nombre del binding en base al tipo de mensaje
	 *
	 * @param tipo
	 * @param codCertificado
	 * @return
	 * @throws ScspException
	 */
	private String getBindingName(TipoMensaje tipo, String codCertificado)
			throws ScspException {

		// Any other type code returns null, which recoverMessage treats as an unknown message
		// type.
		if (tipo.getTipo() == 3)
			return bindingConfig.getBindingRespuesta(codCertificado);
		if (tipo.getTipo() == 1)
			return bindingConfig.getBindingConfirmacion(codCertificado);
		if (tipo.getTipo() == 2)
			return bindingConfig.getBindingSolicitud(codCertificado);
		if (tipo.getTipo() == 0)
			return bindingConfig.getBindingPeticion(codCertificado);

		return null;

	}

	/**
	 * Recuperar un objeto de tipo transmisionDatos de una respuesta en base al
	 * idenificador.
	 *
	 * @param respuesta
	 * @param idtransmision
	 * @return
	 * @throws ScspException
	 */
	private OMElement getTransmision(OMElement respuesta, String idtransmision) throws ScspException {

		XpathManager manager = new XpathManager();


		// Only logs when nothing matches; callers decide whether null is an error.
		OMElement t = manager.evalNodeXPathExp(String.format(XPATH_SEARCH_TRANSMISION, idtransmision), respuesta);
		if (t == null) {
			log.error("No se ha podido recuperar del XML de respuesta una transmision con id: "+ idtransmision);
		}

		return t;
	}

	/**
	 * Devuelve una lista de todos los nodos elementos del documento xml
	 * cumplan con la expresión dada
	 *
	 * @param nodo
	 *            Expresion xpath
	 * @param element
	 *            Element del documento xml
	 * @return
	 * @throws ScspException
	 */
	protected List<Element> evaluateXPathAsList(String nodo, Element element)
			throws ScspException {
		XPathExpression exp = null;
		try {
			// "//" searches the whole document that holds element, not only its subtree; nodo is
			// concatenated into the expression as given.
			exp = xpath.compile("//*[local-name()='" + nodo + "']");
			NodeList nodes = (NodeList) exp.evaluate(element, XPathConstants.NODESET);

			List<Element> result = new ArrayList<Element>();

			for (int i = 0; i < nodes.getLength(); i++) {
				// Nos clonamos el nodo.
				Node el = nodes.item(i).cloneNode(true);
				// The deep copy has no parent, so changes to the returned elements leave the
				// source document untouched. No match gives an empty list.
				result.add((Element) el);
			}

			return result;
		} catch (Exception e) {
			String msg = "Se produjo un error al evaluar la expresion de peticion '"
					+ exp + "'.";
			log.error(msg, e);
			String[] arg = {msg};
			// Compile and evaluation errors both become 0504; exp is still null in the message if
			// compilation failed.
			throw ScspException.getScspException("0504", arg);

		}
	}

	/**
	 * Parses the stored text into a namespace-aware DOM; a DOCTYPE declaration makes parse throw
	 * SAXException.
	 */
	private Element stringToElement(String data) throws FactoryConfigurationError,
			ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory df = DocumentBuilderFactory
			.newInstance();
	df.setNamespaceAware(true);
	// Sin DTD: evita la resolucion de entidades externas
	df.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

	DocumentBuilder builder = df.newDocumentBuilder();
	Document doc = builder.parse(new InputSource(new StringReader(data)));

	return doc.getDocumentElement();
	}

	private OMElement descifrarXML(String data, String algorithm, String clave)
			throws FactoryConfigurationError,  Exception {
		OMElement message = AXIOMUtil.stringToOM(data);
		// La respuesta puede estar cifrada.
		XpathManager xpathManager = new XpathManager();

		String b64encryptedKey = xpathManager.evalXPathExp(XPATH_CIPHER_TEXT, message);
		// No CipherValue text means the message is returned exactly as parsed.
		if (b64encryptedKey == null || "".equals(b64encryptedKey)) {
			log.debug("La respuesta recuperada para la generacion del justificante no fue cifrada.");
		} else {
			log.debug("La respuesta recuperada para la generacion del justificante debe ser descifrada.");

			// Both the algorithm and the Base64-encoded key are required to decrypt; otherwise
			// 0313.
			if (algorithm == null || clave == null) {
				String[] arg = { "La clave o el algoritmo de cifrado son nulos, no podrá desencriptarse el mensaje de respuesta" };
				throw new ScspException(ScspExceptionManager.getDescription("0313", arg), "0313");
			}
			// Decryption works on a DOM, so the Axiom tree is converted, decrypted in place and
			// converted back into a separate cloned element.
			Document doc = XMLUtils.toDOM(message).getOwnerDocument();
			XMLEncryptionHelper.descifrarXML(doc, algorithm,
					Base64.decodeBase64(clave.getBytes()));
			message = XMLUtils.toOM(doc.getDocumentElement()).cloneOMElement();
		}
		return message;
	}

	private OMElement getElementResponse(Iterator<OMElement> childs) {

		OMElement body = null;
		// The match is on local name only, so any namespace prefix is accepted; if several
		// children are named Body, the last one wins.
		while (childs.hasNext()) {
			OMElement temp = childs.next();

			if (temp.getLocalName().equals("Body"))
				body = temp;
		}
		if (body == null)
			return null;

		// Null as well when Body has no child element.
		return body.getFirstElement();
	}

}
