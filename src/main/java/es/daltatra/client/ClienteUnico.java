package es.daltatra.client;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.ConfirmacionPeticion;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.SolicitudRespuesta;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.common.binding.Marshaller;
import es.daltatra.common.binding.Unmarshaller;
import es.daltatra.common.config.BindingConfiguration;
import es.daltatra.common.core.IdGenerator;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.dao.TransmisionDao;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.core.Transmision;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.pdf.JustificanteMaker;
import es.daltatra.common.pdf.JustificantePosterioriMaker;
import es.daltatra.common.utils.DateUtils;
import es.daltatra.common.utils.MessageRecover;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Element;

/**
 * Single entry point for building, sending and recovering SCSP petitions. Calls return
 * unmarshalled beans, and failures always surface as ScspException with a code.
 */
@Component("clienteUnico")
public class ClienteUnico implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(ClienteUnico.class);

	@Autowired
	private BasicServiceClient basicServiceClient;

	@Autowired
	private Marshaller marshaller;

	@Autowired
	private Unmarshaller unmarshaller;

	@Autowired
	private BindingConfiguration bindingConfiguration;

	@Autowired
	private IdGenerator idGenerator;

	@Autowired
	private ServiceManager serviceManager;

	@Autowired
	@Qualifier("justificanteMaker")
	private JustificanteMaker justificanteMaker;

	@Autowired
	@Qualifier("justificantePosterioriMaker")
	private JustificantePosterioriMaker justificantePosterioriMaker;

	@Autowired
	private MessageRecover messageRecover;

	@Autowired
	private PeticionRespuestaDao peticionRespuestaDao;

	@Autowired
	private TransmisionDao transmisionDao;

	public static ClienteUnico getInstance() {
		return (ClienteUnico)getApplicationContextBean("clienteUnicoProvisional");
	}

	/**
	 * Provee al cliente del identificador necesario para hacer la petición a
	 * través del servicio web.
	 *
	 * @param codigoCertificado
	 *            código del certificado del servicio.
	 * @return el identificador de petición generado.
	 */
	public String getIDPeticion(String codigoCertificado) throws ScspException {
		// ScspException passes through with its code. Any other failure while looking up the
		// service or generating the id becomes 0201.
		try{
			Servicio servicio=serviceManager.selectServicio(codigoCertificado);
			return idGenerator.getIdPeticion(servicio);
		}catch(ScspException e){
			LOG.error("Error generando el identificador de petición", e);
			throw e;
		}catch(Exception e){
			throw ScspException.getScspException(e, "0201", null);
		}
	}


	/**
	 *
	 * Realiza una petición síncrona conforme a los datos proporcionados en la
	 * entrada y devuelve la respuesta unmarshalled.
	 *
	 * @param peticion
	 *            es la petición de entrada.
	 * @return la respuesta devuelta por el servicio web unmarshalled.
	 * @throws ScspException
	 */
	public Respuesta realizaPeticionSincrona(Peticion peticion)
			throws ScspException {

		LOG.debug("Realizando peticion sincrona.");

		//Obtenemos los datos del certificado
		String codigoCertificado=getCertificado(peticion);
		Servicio servicio=serviceManager.selectServicio(codigoCertificado);

		//Realizamos marshall de la petición.
		OMElement request = null;

		try {
			String bindingName = bindingConfiguration
					.getBindingPeticion(codigoCertificado);
			LOG.debug("Realizando marshall de la peticion con binding '" + bindingName + "'.");
			// Ids must be assigned before marshalling so they appear in the XML that is sent. The
			// flag 1 selects the synchronous rules.
			verifySolicitudes(peticion,1);
			// The timestamp is set just before marshalling, so it reflects preparation time rather
			// than when the Peticion object was built.
			setTimeStamp(peticion);
			request = marshaller.marshall(bindingName, peticion);
			LOG.debug("Request: " + request);
		} catch (ScspException se) {
			LOG.error("Error en el procesamiento de la petición síncrona de entrada",se);
			throw se;
		} catch (Exception e) {
			String msg="Error durante el marshall de la peticion.";
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0504",arg);
		}

		//Envíamos la petición.
		OMElement response = null;
		try {
			String action = servicio.getActionSincrona();
			String epr = servicio.getUrlSincrona();
			// The solicitante NIF sent with the call is taken from the first solicitud.
			String nifSolicitante=peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosGenericos().getSolicitante().getIdentificadorSolicitante();
			response = basicServiceClient.sendReceive(request, action, epr,servicio,nifSolicitante, null, true);
		} catch(ScspException e){
			LOG.error("Error enviando la petición sincrona", e);
			throw e;
		}catch (Exception e) {
			String msg = "Error durante la llamada al servicio web.";
			// Builds the 0904 message from the exception and its cause. For example, a failure
			// "Read timed out" caused by a SocketTimeoutException "x" gives "Error durante la
			// llamada al servicio web. Read timed out. [SocketTimeoutException: x]."
			if(e.getMessage()!=null && !"".equals(e.getMessage())){
				msg+=" "+e.getMessage();
			}
			msg+=(msg.endsWith(".")?"":".");
			if(e.getCause()!=null && e.getCause().getMessage()!=null){
			    msg+=" [" + e.getCause().getClass().getSimpleName() + ": "+ e.getCause().getMessage() + "].";
			}

			LOG.error(msg);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0904", arg);
		}

		//Convertimos a la respuesta en un objeto Respuesta.
		return unmarshallResponse(codigoCertificado,response);
	}


	/**
	 * Sends all solicitudes in one asynchronous petition and returns the server's confirmation,
	 * not the data. The data is fetched later with realizaSolicitudRespuesta.
	 */
	public ConfirmacionPeticion realizaPeticionAsincrona(Peticion peticion) throws ScspException{
		LOG.debug("Realizando peticion asincrona.");

		//Obtenemos los datos del certificado
		String codigoCertificado=getCertificado(peticion);
		Servicio servicio=serviceManager.selectServicio(codigoCertificado);

		//Realizamos el marshall de la petición.
		OMElement request;
		try {
			String bindingName = bindingConfiguration.getBindingPeticion(codigoCertificado);
			// An empty binding name throws IllegalArgumentException, which the generic catch below
			// reports as 0504.
			Validate.notEmpty(bindingName, "Error al recuperar el binding name de la peticion.");

			LOG.debug("Realizando marshall de la peticion con binding '" + bindingName + "'.");
			// The flag 0 selects the asynchronous rules. These enforce all-or-none id assignment,
			// unique ids and a single solicitante, so the first solicitud's NIF stands for all of
			// them.
			verifySolicitudes(peticion,0);
			setTimeStamp(peticion);
			request = marshaller.marshall(bindingName, peticion);
			LOG.debug("Request: " + request);
		} catch (ScspException se) {
			LOG.error("Error en el procesamiento de la petición asíncrona de entrada",se);
			throw se;
		} catch (Exception e) {
			String msg = "Error en el procesamiento de la petición asíncrona de entrada";
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0504",arg);
		}

		//Enviamos la petición.
		OMElement response;
		try {
			String action = servicio.getActionAsincrona();
			String epr = servicio.getUrlAsincrona();
			String nifSolicitante=peticion.getSolicitudes().getSolicitudTransmision().get(0).getDatosGenericos().getSolicitante().getIdentificadorSolicitante();


			response = basicServiceClient.sendReceive(request, action, epr,servicio,nifSolicitante, null, false);


		}catch(ScspException e){
			LOG.error("Error durante el envío de la petición asícrona",e);
			throw e;
		} catch (Exception e) {
			String msg="Error desconocido durante la llamada al servicio web.";
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0904",arg);
		}

		//Convertimos a la confirmación de tipo ConfirmacionPeticion.
		return unmarshallConfirmacion(codigoCertificado,response);

	}

	/**
	 * Asks for the response to an asynchronous petition already stored in the database. The
	 * petition must exist, must have at least one transmission and must not be in estado 0003.
	 */
	public Respuesta realizaSolicitudRespuesta(SolicitudRespuesta solicitud) throws ScspException{
		LOG.debug("Realizando solicitud de respuesta.");

		//Obtenemos los datos del certificado
		String codigoCertificado=solicitud.getAtributos().getCodigoCertificado();
		Servicio servicio=serviceManager.selectServicio(codigoCertificado);

		//Realizamos el marshall de la solicitud.
		OMElement request = this.getRequestSolicitudRespuestaXML(codigoCertificado, solicitud);

		//Validamos que lapeticion exista en base de datos y no este en estado 0003 (se ha recuperado la respuesta)
		PeticionRespuesta peticion = peticionRespuestaDao.select(solicitud.getAtributos().getIdPeticion());
		// Estado "0003" means the response has already been recovered, so asking for it again is
		// rejected with 0904.
		if(peticion !=null && peticion.getEstado()!= null && peticion.getEstado().equals("0003")){
			String msg="La Respuesta que solicita ya está registrada en base de datos en estado 0003";
			LOG.error(msg);
			String arg[] = {msg};
			throw ScspException.getScspException(null, "0904",arg);
		}else if(peticion == null){
			LOG.error("No se encuentra en la base de datos una peticion con id "+ solicitud.getAtributos().getIdPeticion());
			throw ScspException.getScspException(null, "0244",null);
		}

		//Recuperamos las transmisiones asociadas a la petición.
		List<Transmision> transmisiones = transmisionDao.select(peticion);

		//Si no hay transmisiones no podemos obtener el NIF del solicitante.
		if (transmisiones == null || transmisiones.size() <= 0) {
			LOG.error("No se encontraron transmisiones asociadas al petición por la que se requiere una solicitud de respuesta");
			throw ScspException.getScspException(null, "0244",null);
		}

		//Enviamos la solicitud de respuesta.
		OMElement response;
		try {
			String action = servicio.getActionSolicitud();
			String epr = servicio.getUrlAsincrona();
			String nifSolicitante=transmisiones.get(0).getIdSolicitante();

			response = basicServiceClient.sendReceive(request, action, epr,servicio,nifSolicitante, null, false);


		}catch(ScspException e){
			LOG.error("Error durante el envío de la solicitud de respuesta",e);
			throw e;
		} catch (Exception e) {
			String msg="Error desconocido durante la llamada al servicio web. " + e.getMessage();
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0904",arg);
		}

		//Unmarshallamos la respuesta en un objeto de tipo Respuesta.
		return unmarshallResponse(codigoCertificado,response);
	}

	/**
	 *
	 * Realiza el unmarshall de la respuesta.
	 *
	 * @param certificateCode
	 *            código del certificado.
	 * @param responseXML
	 *            es la respuesta en formato XML.
	 * @return la respuesta unmarshalled.
	 * @throws ScspException
	 */
	private Respuesta unmarshallResponse(String certificateCode,
			OMElement responseXML) throws ScspException {
		// Every failure here, including an ScspException from the unmarshaller, is reported as
		// 0504. Any code carried by the original exception is replaced.
		try {
			String bindingName = bindingConfiguration
					.getBindingRespuesta(certificateCode);
			return (Respuesta) unmarshaller.unmarshall(responseXML,
					bindingName, Respuesta.class);
		} catch (Exception e) {
			String msg="Error durante el unmarhalling de la respuesta.";
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0504",arg);
		}
	}

	/**
	 *
	 * Realiza el unmarshall de la confirmación de la petición.
	 *
	 * @param certificateCode
	 *            código del certificado.
	 * @param responseXML
	 *            es la respuesta en formato XML.
	 * @return la confirmación unmarshalled.
	 * @throws ScspException
	 */
	private ConfirmacionPeticion unmarshallConfirmacion(String certificateCode,
			OMElement responseXML) throws ScspException {
		// Every failure here, including an ScspException, is reported as 0504.
		try {
			String bindingName = bindingConfiguration
					.getBindingConfirmacion(certificateCode);
			return (ConfirmacionPeticion) unmarshaller.unmarshall(responseXML,
					bindingName, ConfirmacionPeticion.class);
		} catch (Exception e) {
			String msg="Error durante el unmarhalling de la respuesta.";
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0504",arg);
		}
	}

	/**
	 * Devuelve la solicitud de respuesta asincrona en XML.
	 *
	 * @param certificateCode
	 *            código del certificado.
	 * @param solicitud
	 *            la solicitud de respuesta.
	 * @return la solicitud en formato XML.
	 * @throws ScspException
	 */
	private OMElement getRequestSolicitudRespuestaXML(String certificateCode,
			Object solicitud) throws ScspException {

		// Every failure here, including an ScspException, is reported as 0504.
		try {
			String bindingName = bindingConfiguration
					.getBindingSolicitud(certificateCode);
			LOG.debug("BindingName: " + bindingName);
			OMElement request = marshaller.marshall(bindingName, solicitud);
			LOG.debug("Request: " + request);
			return request;
		} catch (Exception e) {
			String msg="Error durante el marshall de la peticion.";
			LOG.error(msg, e);
			String arg[] = {msg};
			throw ScspException.getScspException(e, "0504",arg);
		}
	}


	/**
	 *
	 * Permite generar el justificante de la transmisión recibida.
	 * El documento PDF generado, se devolverá en un ByteArrayOutputStream.
	 *
	 * @param transmision
	 * @param idpeticion
	 * @return el PDF del justificante.
	 * @throws ScspException
	 */
	public ByteArrayOutputStream generaJustificanteTransmision(TransmisionDatos transmision, String idpeticion) throws ScspException {

		// Errors from the PDF maker are logged and rethrown with their original code.
		try {
			return justificanteMaker.makePdf(transmision, idpeticion);
		} catch (ScspException e) {
			LOG.error(String.format("Error recuperando el justificante de la transmsion %s",idpeticion),e);
			throw e;
		}
	}

	/**
	 * Permite generar el justificante de la transmisión con los identificadores dados.
	 * El documento PDF generado, se devolverá en un ByteArrayOutputStream.
	 *
	 * @param idtransmision
	 * @param idpeticion
	 * @return el PDF del justificante.
	 * @throws ScspException
	 */
	public ByteArrayOutputStream generaJustificanteTransmision(String idtransmision, String idpeticion) throws ScspException {
		try {
			return justificantePosterioriMaker.makePdf(idtransmision,idpeticion);
		} catch (ScspException e) {
			LOG.error(String.format("Error recuperando el justificante de la transmsion con %s - %s",idtransmision,idpeticion),e);
			throw e;
		}
	}


	/**
	 *
	 * Permite recuperar de la base de datos la respuesta a la petición que tiene
	 * el idpeticion dado como argumento.
	 *
	 * @param idpeticion
	 * @return la respuesta recuperada.
	 */
	public Respuesta recuperaRespuesta(String idpeticion) throws ScspException{
		try {
			return (Respuesta) messageRecover.recoverMessage(idpeticion,3);
		} catch (ScspException e) {
			// ScspException is logged with the petition id and rethrown unchanged.
			LOG.error(String.format("Error recuperando la respuesta con id %s",idpeticion),e);
			throw e;
		}
	}

	/**
	 *
	 * Permite recuperar de la base de datos el fault de la petición con el id
	 * peticion dado como argumento.
	 *
	 * @param idpeticion
	 * @return el fault recuperado.
	 */
	public Element recuperaFault(String idpeticion) throws ScspException{
		try {
			return (Element) messageRecover.recoverMessage(idpeticion,4);
		} catch (ScspException e) {
			LOG.error(String.format("Error recuperando el fault de la peticion con id %s",idpeticion),e);
			throw e;
		}
	}

	/**
	 *
	 * Permite recuperar de la base de datos la petición con el id dado como
	 * argumento.
	 *
	 * @param idpeticion
	 * @return la petición recuperada.
	 */
	public Peticion recuperaPeticion(String idpeticion) throws ScspException{
		try {
			return (Peticion) messageRecover.recoverMessage(idpeticion,0);
		} catch (ScspException e) {
			LOG.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Valida la petición y devuelve su código de certificado.
	 *
	 * @param peticion
	 * @return el código de certificado de la petición.
	 * @throws ScspException
	 */
	private String getCertificado(Peticion peticion) throws ScspException {

		// Checks run from the outside in, so a null peticion, null atributos, null code and empty
		// code each produce their own 0402 message.
		if (peticion == null) {
			throw new ScspException("No se ha definido el objeto peticion.","0402");
		}
		if (peticion.getAtributos() == null) {
			throw new ScspException("No se ha definido el objeto atributos dentro de la peticion.","0402");
		}
		if (peticion.getAtributos().getCodigoCertificado() == null) {
			throw new ScspException("No se ha definido el valor de CodigoCertificado en la peticion","0402");
		}
		if ("".equals(peticion.getAtributos().getCodigoCertificado())) {
			throw new ScspException("El valor de CodigoCertificado no puede ser una cadena vacia.","0402");
		}
		return peticion.getAtributos().getCodigoCertificado();
	}

	/**
	 * Overwrites any timestamp the caller set with the current time in ISO 8601 form. Null
	 * atributos raise 0342.
	 */
	private void setTimeStamp(Peticion peticion) throws ScspException{
		Atributos atributos = peticion.getAtributos();
		if (atributos == null) {
			String msg="La petición carece de atributos";
			String arg[] = {msg};
			throw ScspException.getScspException("0342", arg);
		}
		atributos.setTimeStamp(DateUtils.parseISO8601(Calendar.getInstance().getTime()));
	}

	/**
	 * Verifica las solicitudes de la petición y asigna los idSolicitud que falten.
	 *
	 * @param peticion
	 * @param isSincrona
	 *            1 si la petición es síncrona.
	 */
	private void verifySolicitudes(Peticion peticion,int isSincrona) throws ScspException{

		List<SolicitudTransmision> solicitudes = peticion.getSolicitudes().getSolicitudTransmision();
		List<String> idsolicitudes=new ArrayList<String>();
		String  idsolicitante=null;
		String idSolicitud=null;
		if (solicitudes == null) {
			LOG.warn("La peticion a enviar no cuenta con solicitudes");
			return;
		}

		// Si solicitud síncrona, se debe verificar que haya como mucho una
		// solicitud para la misma.
		if (isSincrona==1) {
			if (solicitudes.size() > 1) {
				String msg = "Error en la asignación  de solicitudes de transmision.Una petición síncrona solo deberá contener una solicitud";
				String arg[] = {msg};
				throw ScspException.getScspException("0237", arg);
			}

			SolicitudTransmision sol = solicitudes
					.get(0);
			//La idsolicitud es obligatoria. para este caso (una sola solicitud) comprobaremos si los datos vienen rellenos y si la idsolicitud no se ha asignado, lo asignamos nosotros.
			if (sol != null && sol.getDatosGenericos() != null
					&& sol.getDatosGenericos().getTransmision() != null){
				idSolicitud = sol.getDatosGenericos().getTransmision().getIdSolicitud();
				if (idSolicitud==null || "".equals(idSolicitud))
					sol.getDatosGenericos().getTransmision().setIdSolicitud(peticion.getAtributos().getIdPeticion());
			}
		} else {
			boolean idassigned=false;
			boolean iter0=true;
			// Validates every solicitud before any id is written. If any check fails, no solicitud
			// gets a generated id.
			for(SolicitudTransmision solicitud:solicitudes){
				if( solicitud.getDatosGenericos()==null || solicitud.getDatosGenericos().getTransmision()==null){
					String msg = "Error verificando los identificadores de solicitud. Ni los datos genéricos ni la transmision, pueden ser valores nulos.";
					String idpeticion = peticion.getAtributos().getIdPeticion();
					String[] args={msg,idpeticion};
					throw ScspException.getScspException("0237", args);
				}
				idSolicitud = solicitud.getDatosGenericos().getTransmision().getIdSolicitud();
				//loop 0 set if idSolicitud will be generated or not
				if(iter0){
					idassigned=idSolicitud!=null && !"".equals(idSolicitud);
					iter0=false;
				}
				//ensure id solicitud assigned in all transmissions
				if( idassigned != (idSolicitud!=null && !"".equals(idSolicitud))){
					String msg = "Error en la asignación de identificadores de solicitud. El requirente debe asignar los id a todas las solicitudes o a ninguna";
					String[] args={msg};
					throw ScspException.getScspException("0247", args);
				}
				// Every non-empty id is recorded, and a repeat within the same petition raises
				// 0237.
				if(idSolicitud!=null && !"".equals(idSolicitud)){
					if(idsolicitudes.contains(idSolicitud)){
						String msg = "Error en la asignación de identificadores de solicitud. El id solicitud debe ser un valor único "
							+ "entre las solicitudes de transmisionenviadas en una petición";
						String[] args={msg};
						throw ScspException.getScspException("0237", args);
					}
					idsolicitudes.add(idSolicitud);
				}

				/*check idSolicitante is identical in all transmisions*/
				if(solicitud.getDatosGenericos().getSolicitante()==null ||
						solicitud.getDatosGenericos().getSolicitante().getIdentificadorSolicitante()==null){
					throw ScspException.getScspException("0401",null);
				}
				String idsolicitanteTmp=solicitud.getDatosGenericos().getSolicitante().getIdentificadorSolicitante();
				if(idsolicitante==null)idsolicitante=idsolicitanteTmp;
				// Solicitante ids are compared ignoring case, so "b1" and "B1" count as the same
				// solicitante.
				if(idsolicitante!=null && idsolicitanteTmp.compareToIgnoreCase(idsolicitante)!=0){
					LOG.error("El identificador de solicitante debe ser el mismo para todas las solicitudes de la petición");
					throw ScspException.getScspException("0253",null);
				}
			}
			//Si el requirente no ha asignado identificadores a las solicitudes, los asignamos nosotros.
			if(!idassigned){
				//generamos los idSolicitud
				int sec=0;
				for (SolicitudTransmision solicitud : solicitudes) {
					solicitud.getDatosGenericos().getTransmision().setIdSolicitud(this.generateIdSolicitud(peticion.getAtributos().getIdPeticion(), sec));
					sec++;
				}
			}
		}
	}

	/**
	 * Outside a web application context, the bean is looked up in the context held by
	 * StaticContextSupport.
	 */
	private static Object getApplicationContextBean(String name) {
		ApplicationContext ctx = ContextLoader
				.getCurrentWebApplicationContext();

		if (ctx == null) {
			ctx = StaticContextSupport.getContextInstance();
		}
		return ctx.getBean(name);
	}

	/**
	 * Pads the sequence with leading zeros to at least four digits and appends it to the petition
	 * id. For example, idPeticion "P1" with secuencial 7 gives "P10007". A sequence of 10000 or
	 * more is not padded or truncated, so 12345 gives "P112345".
	 */
	private String generateIdSolicitud(String idPeticion, int secuencial){
		String sec=""+secuencial;
		while(sec.length()<=3) sec="0"+sec;

		return idPeticion + sec;
	}

	public BasicServiceClient getBasicServiceClient() {
		return basicServiceClient;
	}

	public void setBasicServiceClient(BasicServiceClient basicServiceClient) {
		this.basicServiceClient = basicServiceClient;
	}

	public Marshaller getMarshaller() {
		return marshaller;
	}

	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public Unmarshaller getUnmarshaller() {
		return unmarshaller;
	}

	public void setUnmarshaller(Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	}

	public BindingConfiguration getBindingConfiguration() {
		return bindingConfiguration;
	}

	public void setBindingConfiguration(
			BindingConfiguration bindingConfiguration) {
		this.bindingConfiguration = bindingConfiguration;
	}

	public IdGenerator getIdGenerator() {
		return idGenerator;
	}

	public void setIdGenerator(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	public ServiceManager getServiceManager() {
		return serviceManager;
	}

	public void setServiceManager(ServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	public JustificanteMaker getJustificanteMaker() {
		return justificanteMaker;
	}

	public void setJustificanteMaker(JustificanteMaker justificanteMaker) {
		this.justificanteMaker = justificanteMaker;
	}

	public JustificantePosterioriMaker getJustificantePosterioriMaker() {
		return justificantePosterioriMaker;
	}

	public void setJustificantePosterioriMaker(
			JustificantePosterioriMaker justificantePosterioriMaker) {
		this.justificantePosterioriMaker = justificantePosterioriMaker;
	}

	public MessageRecover getMessageRecover() {
		return messageRecover;
	}

	public void setMessageRecover(MessageRecover messageRecover) {
		this.messageRecover = messageRecover;
	}

	public PeticionRespuestaDao getPeticionRespuestaDao() {
		return peticionRespuestaDao;
	}

	public void setPeticionRespuestaDao(PeticionRespuestaDao peticionRespuestaDao) {
		this.peticionRespuestaDao = peticionRespuestaDao;
	}

	public TransmisionDao getTransmisionDao() {
		return transmisionDao;
	}

	public void setTransmisionDao(TransmisionDao transmisionDao) {
		this.transmisionDao = transmisionDao;
	}

}
