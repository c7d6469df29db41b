/*
 * Stores each SOAP message of a call through DAOs taken from the static context. invoke chooses by
 * handler name and flow direction: keep the raw envelope, store an outgoing message, or store an
 * incoming one. The outgoing path puts IdPeticion on the operation context, and the incoming path
 * reads it from there to find the petition, so the send must be stored first within the same
 * operation. Each message becomes a Token linked to a PeticionRespuesta. Transmission rows are
 * created when a petition is sent and updated when an answer with the same IdSolicitud arrives.
 */
package es.daltatra.client.handler;

import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.TipoMensajeDao;
import es.daltatra.common.dao.TokenDao;
import es.daltatra.common.dao.TransmisionDao;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.core.Token;
import es.daltatra.common.domain.core.Transmision;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;
import es.daltatra.common.utils.StaticContextSupport;
import es.daltatra.common.utils.xpath.XpathManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.handler.WSHandlerResult;

/**
 * The store-message module: the client configuration puts it in the out flow, where it stores the
 * petition or solicitud sent with its PeticionRespuesta and Transmisiones, and in the in flows,
 * where it stores the answer or fault and updates the petition's state from it. An answer that
 * came encrypted is stored as it came, with the key Rampart decrypted it with (Base64) and its
 * algorithm: the handler named GuardarOriginal keeps it before the Security phase, where it also
 * stores a fault, which Security may refuse for being unsigned. A failure to store ends the call
 * in ScspException 0904.
 */
public class AlmacenarMensajeHandler extends AbstractHandler {

	private static final Log LOG = LogFactory.getLog(AlmacenarMensajeHandler.class);

	/** Property of the operation context holding the IdPeticion of the call. */
	public static final String ID_PETICION = "scsp.idPeticion";

	/** Property of the in message holding the envelope as it came, before any decryption. */
	public static final String MENSAJE_ORIGINAL = "scsp.mensajeOriginal";

	/**
	 * Name of the handler instance that only keeps the raw envelope; every instance with another
	 * name stores messages.
	 */
	private static final String GUARDAR_ORIGINAL = "GuardarOriginal";

	/**
	 * Matches elements by local name, so any namespace prefix works. The result is stored as the
	 * token's encryption algorithm.
	 */
	private static final String XPATH_ALGORITMO = "//*[local-name()='EncryptedData']/*[local-name()='EncryptionMethod']/@Algorithm";

	/**
	 * Ids passed to TipoMensajeDao.select to give each stored token its message type.
	 */
	private static final int PETICION = 0;
	private static final int CONFIRMACION = 1;
	private static final int SOLICITUD = 2;
	private static final int RESPUESTA = 3;
	private static final int FAULT = 4;

	public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		try {
			SOAPEnvelope envelope = msgContext.getEnvelope();
			// A fault seen by the keep-original instance falls through to the flow checks below,
			// and so is stored by that same instance.
			if (GUARDAR_ORIGINAL.equals(getName()) && !envelope.hasFault()) {
				// Only a secured message can come encrypted; others are stored from the envelope.
				if (envelope.getHeader() != null
						&& envelope.getHeader().getFirstChildWithName(new QName(WSConstants.WSSE_NS, WSConstants.WSSE_LN)) != null) {
					// Serialised before decryption, so this text still holds the EncryptedData
					// that almacenarEntrada stores in place of the decrypted envelope.
					msgContext.setProperty(MENSAJE_ORIGINAL, envelope.toString());
				}
			} else if (msgContext.getFLOW() == MessageContext.OUT_FLOW) {
				almacenarSalida(msgContext);
			} else {
				almacenarEntrada(msgContext);
			}
		} catch (ScspException e) {
			// Rethrown as it is, so a ScspException keeps its own code instead of being wrapped as
			// 0904.
			throw e;
		} catch (Exception e) {
			LOG.error("Error almacenando el mensaje", e);
			throw ScspException.getScspException(e, "0904", new String[] { "Error almacenando el mensaje: " + e.getMessage() });
		}
		return InvocationResponse.CONTINUE;
	}

	private void almacenarSalida(MessageContext msgContext) throws Exception {
		SOAPEnvelope envelope = msgContext.getEnvelope();
		OMElement mensaje = envelope.getBody().getFirstElement();
		XpathManager xpath = new XpathManager();
		String idPeticion = texto(xpath, mensaje, "IdPeticion");
		// The operation context is shared by the request and its reply, which is how
		// almacenarEntrada finds this IdPeticion again.
		msgContext.getOperationContext().setProperty(ID_PETICION, idPeticion);
		PeticionRespuestaDao peticiones = bean(PeticionRespuestaDao.class);
		// Null on a first send. A resend of the same IdPeticion finds the earlier row, which is
		// then reused.
		PeticionRespuesta peticion = peticiones.select(idPeticion);

		// An answer request only updates the poll date of the stored petition and stores the
		// message; it creates no transmission rows.
		if ("SolicitudRespuesta".equals(mensaje.getLocalName())) {
			peticion.setFechaUltimoSondeo(new Date());
			peticiones.save(peticion);
			guardarToken(peticion, SOLICITUD, envelope.toString());
			return;
		}
		Servicio servicio = bean(ServiceManager.class).selectServicio(texto(xpath, mensaje, "CodigoCertificado"));
		List<OMElement> solicitudes = hijos(mensaje, "Solicitudes");
		if (peticion == null) {
			peticion = new PeticionRespuesta();
			peticion.setIdPeticion(idPeticion);
			// numeroEnvios starts at 0, so the increment below gives 1 on a first send and 2 when
			// the same petition is sent again.
			peticion.setNumeroEnvios(0);
		}
		peticion.setServicio(servicio);
		peticion.setEstado("0001");
		peticion.setFechaPeticion(new Date());
		peticion.setNumeroEnvios(peticion.getNumeroEnvios() + 1);
		// Counts the children of Solicitudes rather than reading NumElementos: three
		// SolicitudTransmision elements give 3.
		peticion.setNumeroTransmisiones(solicitudes.size());
		// Set to 1 when the call's SOAP action equals the service's synchronous action, otherwise
		// 0.
		peticion.setTransmisionSincrona(msgContext.getOptions().getAction().equals(servicio.getActionSincrona()) ? 1 : 0);
		peticiones.save(peticion);
		// The petition is saved first, so the token and transmissions below refer to the stored
		// row.
		guardarToken(peticion, PETICION, envelope.toString());

		TransmisionDao transmisiones = bean(TransmisionDao.class);
		for (OMElement solicitud : solicitudes) {
			Transmision t = new Transmision();
			t.setPeticion(peticion);
			t.setIdSolicitud(texto(xpath, solicitud, "IdSolicitud"));
			t.setIdSolicitante(texto(xpath, solicitud, "IdentificadorSolicitante"));
			t.setNombreSolicitante(texto(xpath, solicitud, "NombreSolicitante"));
			t.setFinalidad(texto(xpath, solicitud, "Finalidad"));
			t.setConsentimiento(texto(xpath, solicitud, "Consentimiento"));
			t.setExpediente(texto(xpath, solicitud, "IdExpediente"));
			t.setNifFuncionario(texto(xpath, solicitud, "NifFuncionario"));
			t.setNombreFuncionario(texto(xpath, solicitud, "NombreCompletoFuncionario"));
			t.setTipoDocTitular(texto(xpath, solicitud, "TipoDocumentacion"));
			t.setDocTitular(texto(xpath, solicitud, "Documentacion"));
			t.setNombreTitular(texto(xpath, solicitud, "NombreCompleto"));
			// Each new transmission starts with the petition's state, 0001.
			t.setEstado(peticion.getEstado());
			transmisiones.save(t);
		}
	}

	private void almacenarEntrada(MessageContext msgContext) throws Exception {
		String idPeticion = (String) msgContext.getOperationContext().getProperty(ID_PETICION);
		PeticionRespuestaDao peticiones = bean(PeticionRespuestaDao.class);
		// With no IdPeticion from the out flow, or no stored petition for it, the answer is logged
		// and not stored.
		PeticionRespuesta peticion = idPeticion == null ? null : peticiones.select(idPeticion);
		if (peticion == null) {
			LOG.warn("No se almacena una respuesta sin peticion registrada: " + idPeticion);
			return;
		}
		SOAPEnvelope envelope = msgContext.getEnvelope();
		if (envelope.hasFault()) {
			// A fault stores only the fault element, sets the response date and keeps the fault
			// reason as the error; the petition's state is left as it was.
			guardarToken(peticion, FAULT, envelope.getBody().getFault().toString());
			peticion.setFechaRespuesta(new Date());
			peticion.setError(envelope.getBody().getFault().getReason().getText());
			peticiones.save(peticion);
			return;
		}
		OMElement mensaje = envelope.getBody().getFirstElement();
		// ConfirmacionPeticion is stored as a confirmation; any other body element is stored as an
		// answer.
		Token token = token(peticion, "ConfirmacionPeticion".equals(mensaje.getLocalName()) ? CONFIRMACION : RESPUESTA,
				envelope.toString());
		String original = (String) msgContext.getProperty(MENSAJE_ORIGINAL);
		byte[] clave = clave(msgContext);
		// Only when both the raw text and a decryption key are present does the token store the
		// encrypted form; otherwise it keeps the decrypted envelope and no key.
		if (original != null && clave != null) {
			token.setDatos(original);
			token.setClave(new String(Base64.encodeBase64(clave)));
			token.setAlgoritmoEncriptacion(new XpathManager().evalXPathExp(XPATH_ALGORITMO, AXIOMUtil.stringToOM(original)));
		}
		bean(TokenDao.class).save(token);

		XpathManager xpath = new XpathManager();
		OMElement estado = xpath.getChildrenWithNameRecursive(hijo(mensaje, "Atributos"), "Estado");
		String codigo = texto(xpath, estado, "CodigoEstado");
		peticion.setEstado(codigo);
		peticion.setError(texto(xpath, estado, "LiteralError"));
		peticion.setFechaRespuesta(new Date());
		String ter = texto(xpath, estado, "TiempoEstimadoRespuesta");
		// A value of 24 sets the due date 86,400,000 ms after now; a blank value sets none.
		if (ter != null && !"".equals(ter.trim())) {
			peticion.setTer(new Date(System.currentTimeMillis() + Long.parseLong(ter.trim()) * 3600000L));
		}
		peticiones.save(peticion);

		TransmisionDao transmisiones = bean(TransmisionDao.class);
		// Every stored row whose IdSolicitud equals the answered one is updated, so two rows with
		// the same IdSolicitud both get the same values.
		List<Transmision> registradas = transmisiones.select(peticion);
		for (OMElement datos : hijos(mensaje, "Transmisiones")) {
			String idSolicitud = texto(xpath, datos, "IdSolicitud");
			for (Transmision t : registradas) {
				if (t.getIdSolicitud().equals(idSolicitud)) {
					t.setIdTransmision(texto(xpath, datos, "IdTransmision"));
					String fecha = texto(xpath, datos, "FechaGeneracion");
					// An absent FechaGeneracion is stored as null rather than parsed.
					t.setFechaGeneracion(fecha == null ? null : DateUtils.parseUnknownDateFormat(fecha));
					// Every matched transmission takes the answer's overall CodigoEstado.
					t.setEstado(codigo);
					transmisiones.save(t);
				}
			}
		}
	}

	private void guardarToken(PeticionRespuesta peticion, int tipo, String datos) {
		bean(TokenDao.class).save(token(peticion, tipo, datos));
	}

	/**
	 * Builds the token without saving it, so almacenarEntrada can replace its data and add the key
	 * before the save.
	 */
	private Token token(PeticionRespuesta peticion, int tipo, String datos) {
		Token token = new Token();
		token.setPeticion(peticion);
		token.setTipoMensaje(bean(TipoMensajeDao.class).select(tipo));
		token.setDatos(datos);
		return token;
	}

	/**
	 * The symmetric key of the data that Rampart decrypted in this message, or null.
	 */
	@SuppressWarnings("unchecked")
	private static byte[] clave(MessageContext msgContext) {
		// Holds the results of the Security phase; when that property is absent, no key is found
		// and the method returns null.
		List<WSHandlerResult> results = (List<WSHandlerResult>) msgContext.getProperty(WSHandlerConstants.RECV_RESULTS);
		if (results != null) {
			for (WSHandlerResult result : results) {
				for (WSSecurityEngineResult engineResult : result.getResults()) {
					// ENCR is tested as a bit because the action value can combine several flags.
					// The first encryption result that carries a secret is returned.
					if (engineResult.get(WSSecurityEngineResult.TAG_SECRET) != null
							&& ((Integer) engineResult.get(WSSecurityEngineResult.TAG_ACTION) & WSConstants.ENCR) != 0) {
						return (byte[]) engineResult.get(WSSecurityEngineResult.TAG_SECRET);
					}
				}
			}
		}
		return null;
	}

	/**
	 * The text of the first element below element with this local name, or null.
	 */
	private static String texto(XpathManager xpath, OMElement element, String localName) {
		OMElement found = xpath.getChildrenWithNameRecursive(element, localName);
		// Null when nothing matches; callers store that null as a missing value.
		return found == null ? null : found.getText();
	}

	private static OMElement hijo(OMElement element, String localName) {
		// Checks only direct children, unlike texto's recursive search; the first child with the
		// local name is returned.
		Iterator<?> children = element.getChildElements();
		while (children.hasNext()) {
			OMElement child = (OMElement) children.next();
			if (localName.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The elements inside the child with this local name, such as the solicitudes of Solicitudes.
	 */
	private static List<OMElement> hijos(OMElement element, String localName) {
		List<OMElement> result = new ArrayList<OMElement>();
		OMElement list = hijo(element, localName);
		// A missing wrapper gives an empty list, so a message without Solicitudes stores no
		// transmissions.
		if (list != null) {
			Iterator<?> children = list.getChildElements();
			while (children.hasNext()) {
				result.add((OMElement) children.next());
			}
		}
		return result;
	}

	private static <T> T bean(Class<T> type) {
		// Looks the bean up in the static context on every call instead of keeping it in a field.
		return StaticContextSupport.getBean(type);
	}
}
