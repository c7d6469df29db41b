/*
 * Sends SOAP requests through Axis2 and turns call failures into coded ScspExceptions after
 * recording them against the stored request/response record. The constructor builds one
 * ConfigurationContext from configured file paths, and each sendReceive call reuses it to make a
 * fresh ServiceClient. That client gets per-service timeouts, an optional Rampart WS-Security
 * policy, an optional SSL client certificate and proxy settings. When the send fails, the error is
 * mapped to a code, and manageException or manageScspException finds IdPeticion in the XML and
 * saves the error state through PeticionRespuestaDao, creating the record if it is missing.
 */
package es.daltatra.client;

import es.daltatra.client.custom.ssl.ScspSSLProtocolHandler;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.ClavePublicaDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.dao.PeticionRespuestaDao;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.ClavePublica;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.security.PolicyBuilder;
import es.daltatra.common.security.PolicyDynamicConfig;
import es.daltatra.common.security.ScspKeyStoreManager;
import es.daltatra.common.signature.HandlerAliasSelector;
import es.daltatra.common.utils.ProxyManager;
import es.daltatra.common.utils.ScspPropertyPlaceholderConfigurer;
import es.daltatra.common.utils.xpath.XpathManager;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Policy;
import org.apache.rampart.RampartMessageData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring builds this bean through the annotated constructor, so the Axis2 context exists before
 * any field-injected collaborator is used by sendReceive.
 */
@Component
public class BasicServiceClient implements Serializable {

	private static final long   serialVersionUID         = 1L;
	private static final Log    LOG                      = LogFactory.getLog(BasicServiceClient.class);
	/**
	 * Format strings filled with String.format; each %s receives the value named beside it, such
	 * as the config file and the repository.
	 */
	private static final String MSG_CREATE_AXIS2_CONF    = "Creando configuracion de Axis2. axis2.file='%s', axis2.repository='%s'.";
	private static final String MSG_REALIZANDO_CONEXION  = "Realizando peticion a '%s' [action=%s].";
	private static final String MSG_ERROR_LLAMADA_WS     = "Error durante la llamada al servicio web. %s";

	private static final String MSG_ERROR_GENERACION_CONF_AXIS2 = "Error al generar la configuracion de Axis2 utilizando el fichero %s y el repositorio de modulos %s.";
	private static final String ERROR_UPDATE_PETICION                     = "No se puede actualizar el estado de error de la peticion.";
	private static final String ERROR_NOT_ID_PETICION                     = "No se ha encontrado el identificador de peticion en el mensaje de error recibido:%s";
	/**
	 * Substrings looked for in a failed call's exception message: one marks a reply that parsed as
	 * HTML instead of a SOAP Envelope, the other a timeout.
	 */
	private static final String EXCEPTION_HTML_NOT_EXPECTED               = "First Element must contain the local name, Envelope , but found html";
	private static final String EXCEPTION_TIME_OUT                        = "time out";

    private static final String RAMPART = "rampart";
    
	/**
	 * Converts the timeout from seconds to milliseconds for Axis2 and HttpClient.
	 */
	private static final int      NUMBER_MILIS    = 1000;
    private String                axis2ConfigFile;
    private String                moduleRepository;
    /**
     * Fallback timeout used when no service is given, when the service yields no timeout, or when
     * it yields a value below 1; setTimeOutInSeconds replaces it.
     */
    private long                  timeoutInSeconds = 60;
	
	@Autowired
    private ClavePublicaDao                clavePublicaDao;
	@Autowired
	private PolicyBuilder                  policyBuilder;
	@Autowired
	private ParametroConfiguracionDao      parametroConfiguracionDao;
	@Autowired
    private PeticionRespuestaDao           peticionRespuestaDao;
	@Autowired
    private ServiceManager                 serviceManager;
	/**
	 * Shared by every call; it stays null when axis2.client.xml is not configured, because then
	 * the constructor only logs a warning.
	 */
	private ConfigurationContext           axis2Context;
	@Autowired
	private HandlerAliasSelector           handlerAliasSelector;
	@Autowired
	@Qualifier("scspPropertyPlaceholderConfigurer")
	private ScspPropertyPlaceholderConfigurer scspPropertyPlaceholderConfigurer;
	@Autowired
	private ProxyManager			       proxyManager;
	@Autowired
	private ScspKeyStoreManager            keyStoreManager;
	

	
	/**
	 * Reads axis2.client.xml and, only if it is present, axis2.client.repository, then builds the
	 * Axis2 context once; a missing file property still lets the bean be created.
	 */
	@Autowired
    public BasicServiceClient(ScspPropertyPlaceholderConfigurer scspPropertyPlaceholderConfigurer) throws ScspException {
	    this.scspPropertyPlaceholderConfigurer = scspPropertyPlaceholderConfigurer;
		axis2ConfigFile = scspPropertyPlaceholderConfigurer.getProperty("axis2.client.xml");
		

		
		if(axis2ConfigFile != null) {
			moduleRepository = scspPropertyPlaceholderConfigurer.getProperty("axis2.client.repository");
		
			try {
				axis2Context = createAxis2Config();
		    } catch (AxisFault ex) {	   	    
		    	 LOG.error("Error cargando contexto de axis2",ex);
		            String msg = "Error al crear la configuracion de Axis2.";
		            final String[] arg = { msg };
		            // Wraps the Axis2 failure with code 0504 and the message as the single
		            // argument.
		            throw ScspException.getScspException(ex, "0504", arg);
		    }
		}else{
			
			LOG.warn(new StringBuilder("El bean de la clase ").append(BasicServiceClient.class.getName())
					 .append(", no ser\u00e1 instanciado. Si se trata de un requirente, el parametro '")
					 .append("axis2.client.xml")
					 .append("' esta mal configurado. ").toString());
			
		}

		
	}

    /**
     * Affects only later calls, because each call reads the field when it computes its timeout.
     */
    public void setTimeOutInSeconds(long value){
    	this.timeoutInSeconds = value;
    }

    
    /**
     * Convenience form with no service, requester NIF or extra properties, so no WS-Security
     * policy is added and the default timeout applies.
     */
    public OMElement sendReceive(OMElement request, String action, String endpointReference,boolean isSincrona) throws ScspException {
        return sendReceive(request, action, endpointReference, null, null, null,isSincrona);
    }


	/**
	 * Builds a new client per call, applies timeouts, HTTP settings and optional Rampart security,
	 * then does the SSL and proxy setup and sends; failures are recorded before an ScspException
	 * is thrown.
	 */
	public OMElement sendReceive(final OMElement request, final String action, final String endpointReference, 
								 final Servicio servicio, final String nifSolicitante, 
											final Map<String, Object> properties,final boolean isSincrona)
			                                       throws ScspException {
	    
	    ServiceClient client;
		try {
		    // A new ServiceClient is made for every request, so options, engaged modules and SSL
		    // handlers never leak between calls.
		    client = new ServiceClient(axis2Context, null);
		} catch (AxisFault ex) {
            String msg = "Error al crear la configuracion de Axis2.";
            final String[] arg = { msg };
            throw ScspException.getScspException(ex, "0504", arg);
		}
		
		Options options = new Options();
		options.setAction(action);
		options.setTo(new EndpointReference(endpointReference));
		// Caller-supplied properties are set first; the timeout, connection manager and Rampart
		// entries set below are added to or override them.
		options.setProperties(properties);

		int timeout = (int) this.timeoutInSeconds;
		try
		{
    		// With a null service this call throws and is caught, so the default stays; for
    		// example, a service timeout of 0 falls back to 60 and gives 60000 ms below.
    		timeout = servicio.getTimeout();
    		if(timeout < 1)
    		    timeout = (int) this.timeoutInSeconds;
		}
        catch (Exception e)
        {
            LOG.warn("ignore timeout del servicio, empleando valor por defecto " + this.timeoutInSeconds );
            
        }
        // The same millisecond value bounds the whole Axis2 call, the socket read and the
        // connection attempt.
        options.setTimeOutInMilliSeconds(timeout * NUMBER_MILIS);        
        
        options.setProperty(HTTPConstants.SO_TIMEOUT, timeout * NUMBER_MILIS);
        options.setProperty(HTTPConstants.CONNECTION_TIMEOUT, timeout * NUMBER_MILIS);
   
        // Each call gets its own pooled connection manager configured with the same timeouts and
        // stale-connection checking, handed to Axis2 as an option.
        MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setConnectionTimeout(timeout * NUMBER_MILIS);
        params.setSoTimeout(timeout * NUMBER_MILIS);
        params.setStaleCheckingEnabled(true);
        manager.setParams(params);
        

        
        options.setProperty(HTTPConstants.MULTITHREAD_HTTP_CONNECTION_MANAGER, manager);
        // Asks Axis2 to release transport resources after the call, since this client is used once
        // and then dropped.
        options.setCallTransportCleanup(true);
        // Forces HTTP/1.0 for the request.
        options.setProperty(HTTPConstants.HTTP_PROTOCOL_VERSION, HTTPConstants.HEADER_PROTOCOL_10);
        

		// Only the exact text "WS-Security" turns on Rampart; any other value, or no service, sends
		// the request without message-level security.
		if(servicio != null && servicio.getTipoSeguridad().equals("WS-Security")){
		    LOG.debug("Creando policy WS-Security.");
		
    		// Configurando componente de SEGURIDAD
    		try {
    	        
    		    
    		    // Firma
    		    final ClavePrivada clavePrivada = this.handlerAliasSelector.getSignatureClavePrivada(nifSolicitante, servicio);
    		    
    		    // Cifrado
    		    ClavePublica clavePublica = null;
    		    String aliasCifrado = null;
    		    // Without an encryption key on the service, the alias stays null, which turns
    		    // encryption off below.
    		    if (servicio.getClaveCifrado() != null)
    		    {
        		    clavePublica = clavePublicaDao.selectById(servicio.getClaveCifrado().getId());
        		    aliasCifrado = clavePublica.getAlias();
    		    }
    			
    		   
    			// The encryption XPath is chosen by call type: the asynchronous one by default,
    			// the synchronous one when isSincrona is true.
    			String xpathCifrado=servicio.getXpathCifradoAsincrono();
    			
    			if(isSincrona){
    				xpathCifrado=servicio.getXpathCifradoSincrono();
    			}
    		    // Encryption needs both a non-empty XPath and a key alias; for example, XPath
    		    // "//Datos" with no encryption key gives false, and the policy is built for
    		    // signing only.
    		    boolean encryptionRequired = xpathCifrado != null && !"".equals(xpathCifrado);
    		    encryptionRequired = encryptionRequired && aliasCifrado != null;
        		
    			PolicyDynamicConfig policyConfig = new PolicyDynamicConfig();
        		policyConfig.setEncryptionRequired(encryptionRequired);
        		policyConfig.setEncryptionUser(aliasCifrado);
    			policyConfig.setEncryptionXpathExpression(xpathCifrado);
        		policyConfig.setUser(clavePrivada.getAlias());
        		policyConfig.setAlgoritmoEncriptacion(servicio.getAlgoritmoEncriptacion());

        		// Creamos el policy que posteriormente usa Rampart
        		Policy policy = policyBuilder.getPolicy(policyConfig);
        		// Rampart reads the policy from this option, and the module is engaged just below
        		// only for WS-Security services.
        		options.setProperty(RampartMessageData.KEY_RAMPART_POLICY, policy);
    		}catch(ScspException se){
    		    LOG.error("Se ha producido un error cargando las propiedades para la securizaci\u00f3n via Ws-Security: " + se.getMessage());
    		    throw se;
    		}   
    		catch (Exception ex) {
    	        String msg = "Error al crear el policy.";
    	        final String[] arg = { msg };
    	        throw ScspException.getScspException(ex, "0504", arg);
    	    }
    		
    		try {
    			client.engageModule(RAMPART);
    			} catch (AxisFault ex) {
    	        String msg = "No se pudo enlazar el modulo de seguridad Rampart.";
    	        final String[] arg = { msg };
    	        throw ScspException.getScspException(ex, "0504", arg);
    			}
		}
  		// Options are attached to the client before the SSL certificate handler and the proxy
  		// manager are applied to it.
  		client.setOptions(options);
  		
  		setSSLCustomAuthentication(client,nifSolicitante, servicio); /* certificado de nivel de transporte SSL */
  		
  		setProxyProperties(client, endpointReference);
  		
  		
		LOG.debug(String.format(MSG_REALIZANDO_CONEXION, endpointReference, action));

		try {
		    // The synchronous blocking call; the response envelope's element is returned as is.
		    return client.sendReceive(request);
		} catch(ScspException se)
		{
		    LOG.error("Error en las comunicaciones scsp",se);
		    // Stores the failure using the IdPeticion found in the exception's detail element,
		    // then rethrows the same exception unchanged.
		    manageScspException(se);
		    
		    throw se;
		    
		}
		catch (Exception ex) {
		    LOG.error(ExceptionUtils.getStackTrace(ex));
			// Default code for other failures; the checks below can replace it with 0504, 0002,
			// 0103 or 0102.
			String code = "0101";
            // The URL reported is the service's synchronous or asynchronous one, matching the kind
            // of call; without a service, the one called.
            String urlservicio = servicio == null ? endpointReference : isSincrona ? servicio.getUrlSincrona():servicio.getUrlAsincrona();
		    LOG.error("Se ha producido un error al contacta con el servicio : " + urlservicio + "." +ex.getMessage());
	        String message = ( ex.getMessage() == null ? "" : ex.getMessage());
	        List<String> arg = new ArrayList<String>(); 
	        // errores  CONEXION/SERVICIO NO DISPONIBLE
		    if(ex instanceof AxisFault && ((AxisFault)ex).getFaultCode()!= null && ((AxisFault) ex).getFaultCode().toString().equals("0504"))
		    {
		        code = ((AxisFault) ex).getFaultCode().toString();
		        arg.add(message);
      
		    }
		    else
		    {
	            // Otherwise the arguments are the service URL and the action, in that order.
	            arg.add(urlservicio);
	            arg.add(action);

	            // When the failed action equals the service's request action, the code becomes
	            // 0002 and the message checks are skipped.
	            if(code.equals("0101") && servicio != null && servicio.getActionSolicitud() != null && action.compareTo(servicio.getActionSolicitud()) == 0)
                {
	                code = "0002";
                }
                else
                {
                    // errores de apache
                    
                    if(message.contains(EXCEPTION_HTML_NOT_EXPECTED))
                    {
                        code = "0103";
                    }
                    
                    if(message.contains(EXCEPTION_TIME_OUT))
                    {
                        code = "0102";
                    }
                }
		    
	        }
			
			// Actualizar informacion de gestion.
			manageException(request, ex, code);

			// Generacion de la excepcion resultante.
            throw ScspException.getScspException(ex, code, arg.toArray(new String[arg.size()]));
		}
	}
	
    /**
     * Si existe una clave para autenticarse contra el servicio configuramos el
     * cliente para que use este certificado sobre un ssl.
     * 
     * @param client
     * @param nifSolicitante
     * @param servicio
     * @throws ScspException
     */

    private void setSSLCustomAuthentication(
            ServiceClient client,
            String nifSolicitante, 
            Servicio servicio)
            throws ScspException {

        // A null key means the JVM's default SSL client authentication is kept, and nothing is
        // changed on the client.
        ClavePrivada clavePrivada = handlerAliasSelector.getSslAutenticacion(
                nifSolicitante, servicio);

        if (clavePrivada == null) {
            LOG.debug("Se emplea la autenticacion de cliente SSL por defecto de la JVM");

        } else {
            LOG.debug(String
                    .format("Se emplear\u00e1 el certificado %s, para autenticarnos contra el servidor del servicio",
                            clavePrivada.getAlias()));

            // Attaches the chosen private key to the client's SSL setup, using the keystore bytes
            // loaded from the keystore manager.
            ScspSSLProtocolHandler handler = new ScspSSLProtocolHandler(client,
                    keyStoreManager.loadbytesJKS(), clavePrivada);
            handler.initProtocol();

        }

    }	
 
	/**
	 * Metodo que se utiliza para recuperar el identificador de la peticion y
	 * registrar en su peticion/respuesta el motivo del fallo.
	 * 
	 * @param request - Peticion de la que se desea recuperar el identificador.
	 * @param ex - Error producido durante la llamada.
	 * @param code - Codigo de error que se asigna como estado de la peticion.
	 * @throws ScspException 
	 */
	private void manageException(OMElement request, Exception ex, String code) throws ScspException {
		// Looks through the whole request tree for the IdPeticion and CodigoCertificado elements,
		// at any depth.
		XpathManager xpathManager = new XpathManager();
		OMElement idPeticionNode = xpathManager.getChildrenWithNameRecursive(request,"IdPeticion");
		OMElement codCertificadoNode = xpathManager.getChildrenWithNameRecursive(request, "CodigoCertificado");

		String msg = String.format(MSG_ERROR_LLAMADA_WS, ex.getMessage());
    	LOG.error(msg);
    	
		// Recuperacion del registro de peticion/respuesta.
		if(idPeticionNode == null){
			LOG.error(ERROR_UPDATE_PETICION);
	    	LOG.error(String.format(ERROR_NOT_ID_PETICION, ex.getMessage()));
			return;
    	}
		
		String idPeticion = idPeticionNode.getText();
		// A missing CodigoCertificado becomes an empty code, which is what selectServicio gets if
		// a new record has to be made.
		String codigoCertificado = codCertificadoNode == null ? "" : codCertificadoNode.getText();    		

		// An empty or missing IdPeticion text is logged and the method returns without touching
		// storage.
		if(idPeticion != null && !"".equals(idPeticion)){
	    	LOG.debug("Recuperando registro de peticion/respuesta con identificador '"+idPeticion+"'.");
	    PeticionRespuesta entity = peticionRespuestaDao.select(idPeticion);
	    
	    // El registro no existe. Se crea un registro nuevo para almacenar la informacion de error.
	    if(entity == null){
	    	LOG.warn("No se encuentra un registro peticion/respuesta con identificador '"+idPeticion+"'.");
				// A new record is given the service found by certificate code, zero sends and
				// transmissions, and the current time as request date.
				Servicio servicio = serviceManager.selectServicio(codigoCertificado);
	    	entity = new PeticionRespuesta();
			entity.setServicio(servicio);
			entity.setIdPeticion(idPeticion);
			entity.setNumeroEnvios(0);
			entity.setNumeroTransmisiones(0);
			entity.setFechaPeticion(new Date());
		}

		// Actualizando datos PeticionRespuesta
		    String errorMsg = ex.getMessage();
	    	// An empty code is stored as 0904.
	    	if(code == null || "".equals(code)){
	    		code = "0904";
	           }else{	
                if (code.equals("0002"))
                {
                    LOG.warn("Se ha reseteado el estado a 0002 al ser una asincrona que ha recibido un fallo de comunicaci\u00f3n");
                    // se  actualizar el TER por el establecido por defecto 24h
                    LOG.warn("Se actualiza el TER al de por defecto :24");
                    // 86400000 ms is 24 hours, so for code 0002 the TER becomes now plus one day
                    // and the error text is replaced by "En Proceso".
                    long tiempoRespuesta = (86400000L
                            + System.currentTimeMillis());
                    entity.setTer(new Timestamp(tiempoRespuesta));
                    errorMsg ="En Proceso";// se quita el codigo de error
                  
                }   
	    	}
	    	entity.setEstado(code);
		    entity.setError(errorMsg);

		// Persistimos el objeto peticionRespuesta, actualizado con el error.
	    	peticionRespuestaDao.save(entity);
			return;
		}
		else{
	    	LOG.error(ERROR_UPDATE_PETICION);
	    	LOG.error(String.format(ERROR_NOT_ID_PETICION, ex.getMessage()));
			return;	
		}
	}
	   
	/**
	 * Resolves both configured values to URLs and builds the context; a null URL is only logged
	 * and is still passed to the factory.
	 */
	private ConfigurationContext createAxis2Config()
			throws ScspException {
		LOG.debug(String.format(MSG_CREATE_AXIS2_CONF, axis2ConfigFile, moduleRepository));
		ConfigurationContext result = null;
		try {
			URL axis2 = getURLFromConfigurationValue(axis2ConfigFile);
			if(axis2 == null){
				LOG.error("axis2 is null");
			}else{
				LOG.debug("axis2 path : "+ axis2.getPath());
			}
			URL repository = getURLFromConfigurationValue(moduleRepository);
			if(repository == null){
				LOG.error("repository is null");
			}else{
				LOG.debug("repository :"+ repository.getPath());
			}
			result = ConfigurationContextFactory.createConfigurationContextFromURIs(axis2, repository);
			
		} catch (AxisFault ex) {
			LOG.error("Error cargando la configuraci\u00f3n de axis2: ",ex);
			// An Axis2 failure is reported with code 0504 and a missing class with 0904, and both
			// messages name the file and the repository.
			throw new ScspException(String.format(
					MSG_ERROR_GENERACION_CONF_AXIS2, axis2ConfigFile, moduleRepository),"0504");
		} catch (NoClassDefFoundError ex){
			LOG.error("Error cargando la configuraci\u00f3n de axis2: "+String.format(
					"Error NoClassDefFound: " + MSG_ERROR_GENERACION_CONF_AXIS2, axis2ConfigFile, moduleRepository),ex);
			throw new ScspException(String.format(
					"Error NoClassDefFound: " + MSG_ERROR_GENERACION_CONF_AXIS2, axis2ConfigFile, moduleRepository),"0904");
			
		}
		return result;
	}

	
	
	/**
	 * Tries a filesystem path first, then a resource through this class's loader, then the value
	 * as an absolute URL; any failure becomes an AxisFault.
	 */
	private URL getURLFromConfigurationValue(String value) throws AxisFault {
		
		try {
			File file = new File(value);
			if (file.exists()){
				return file.toURI().toURL();
			}
			
			// Class.getResource resolves names without a leading slash relative to this class's
			// package, so classpath entries usually need one.
			URL url = getClass().getResource(value); // pueden determinarse por el classloader de la clase
			if(url != null) {
				return url;
			}
			
			return new URL(value);
		} catch (Exception e) {
			throw new AxisFault("Error al determinar el repositorio de modulos de Axis2.",e);
		}
	}
	
	
	/**
	 * The proxy manager receives the client and target URL and decides itself whether a proxy
	 * applies.
	 */
	private void setProxyProperties(ServiceClient client, String url){	
		proxyManager.manageProxyConnect(client, url);
		
	}
	/**
	 * Same record update as manageException, but driven by the detail element carried in the
	 * ScspException and by that exception's own code and message.
	 */
	private void manageScspException(ScspException scspex) throws ScspException {

        LOG.warn("Las librer\u00edas generaron una excepci\u00f3n en el flujo de salida del requirente");

        OMElement detailSCSP = scspex.getDetail();
        // Without a detail element nothing is stored here, and the logged text leaves the state
        // update to the message-storing module.
        if(detailSCSP == null){
        	LOG.debug("La excepcion no posee nodo detail. La actualizaci\u00f3n del estado deber\u00e1 correr a cargo del modulo de almacenar mensaje.");
            return;
        }
        XpathManager xpathManager = new XpathManager();
        OMElement idPeticionNode = xpathManager.getChildrenWithNameRecursive(detailSCSP, "IdPeticion");
        OMElement codCertificadoNode = xpathManager.getChildrenWithNameRecursive(detailSCSP, "CodigoCertificado");

        if (idPeticionNode == null) {
            LOG.error(ERROR_UPDATE_PETICION);
            LOG.error(String.format(ERROR_NOT_ID_PETICION, detailSCSP));
            return;
        }

        String idPeticion = idPeticionNode.getText();
        String codigoCertificado = codCertificadoNode == null ? "" : codCertificadoNode.getText();

        if (idPeticion != null && !"".equals(idPeticion)) {
            LOG.debug("Recuperando registro de peticion/respuesta con identificador '" + idPeticion + "'.");
            PeticionRespuesta entity = peticionRespuestaDao.select(idPeticion);

            if (entity == null) {
                LOG.warn("No se encuentra un registro peticion/respuesta con identificador '" + idPeticion + "'.");
                final Servicio servicio = serviceManager.selectServicio(codigoCertificado);
                entity = new PeticionRespuesta();
                entity.setServicio(servicio);
                entity.setIdPeticion(idPeticion);
                entity.setNumeroEnvios(0);
                entity.setNumeroTransmisiones(0);
                entity.setFechaPeticion(new Date());
            }

            // The exception's own SCSP code becomes the state, with 0904 when it is empty; unlike
            // manageException, there is no 0002 rule here.
            String code = scspex.getScspCode();
            if (code == null || "".equals(code))
                code = "0904";

            entity.setEstado(code);
            entity.setError(scspex.getMessage());

            // Persistimos el objeto peticionRespuesta, actualizado con el
            // error.
            peticionRespuestaDao.save(entity);
            return;
        } else {
            LOG.error(ERROR_UPDATE_PETICION);
            LOG.error(String.format(ERROR_NOT_ID_PETICION, detailSCSP));
            return;
        }

    }	

    /**
     * Plain accessors for the injected collaborators, used to replace them outside Spring, for
     * example in tests.
     */
    public ClavePublicaDao getClavePublicaDao() {

        return clavePublicaDao;
    }

    public void setClavePublicaDao(ClavePublicaDao clavePublicaDao) {

        this.clavePublicaDao = clavePublicaDao;
    }

    public PolicyBuilder getPolicyBuilder() {

        return policyBuilder;
    }

    public void setPolicyBuilder(PolicyBuilder policyBuilder) {

        this.policyBuilder = policyBuilder;
    }


    public PeticionRespuestaDao getPeticionRespuestaDao() {

        return peticionRespuestaDao;
    }

    public void setPeticionRespuestaDao(PeticionRespuestaDao peticionRespuestaDao) {

        this.peticionRespuestaDao = peticionRespuestaDao;
    }

    public ServiceManager getServiceManager() {

        return serviceManager;
    }

    public void setServiceManager(ServiceManager serviceManager) {

        this.serviceManager = serviceManager;
    }

    public HandlerAliasSelector getHandlerAliasSelector() {

        return handlerAliasSelector;
    }

    public void setHandlerAliasSelector(HandlerAliasSelector handlerAliasSelector) {

        this.handlerAliasSelector = handlerAliasSelector;
    }

    public ScspPropertyPlaceholderConfigurer getScspPropertyPlaceholderConfigurer() {

        return scspPropertyPlaceholderConfigurer;
    }

    public void setScspPropertyPlaceholderConfigurer(
            ScspPropertyPlaceholderConfigurer scspPropertyPlaceholderConfigurer) {

        this.scspPropertyPlaceholderConfigurer = scspPropertyPlaceholderConfigurer;
    }

    public ParametroConfiguracionDao getParametroConfiguracionDao() {

        return parametroConfiguracionDao;
    }

    public void setParametroConfiguracionDao(ParametroConfiguracionDao parametroConfiguracionDao) {

        this.parametroConfiguracionDao = parametroConfiguracionDao;
    }

    public ProxyManager getProxyManager() {
    
        return proxyManager;
    }

    public void setProxyManager(ProxyManager proxyManager) {
    
    
        this.proxyManager = proxyManager;
    }

    /**
     * The keystore manager supplies the keystore bytes read when an SSL client certificate is
     * applied.
     */
    public ScspKeyStoreManager getKeyStoreManager() {
    
        return keyStoreManager;
    }

    public void setKeyStoreManager(ScspKeyStoreManager keyStoreManager) {
    
    
        this.keyStoreManager = keyStoreManager;
    }

}
