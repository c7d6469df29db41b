/*
 * Serves as the base step for PDF handlers that share one parameter map. The default proccess
 * returns the map untouched; subclasses override it to read inputs and write results under the
 * PARAM_ keys. The protected helpers read the solicitud id and solicitante identifier from an
 * Axiom request tree by XPath, look up the signing key entry for a solicitante and service, and
 * store a value in the map. The three collaborators are injected by Spring or set through the
 * setters, and must be present before the helpers that use them run.
 */
package es.daltatra.common.pdf.handler;

import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.security.ScspKeyStoreManager;
import es.daltatra.common.signature.HandlerAliasSelector;
import es.daltatra.common.utils.xpath.XpathManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HandlerPdf {
	
	 private static final Log LOG = LogFactory.getLog(HandlerPdf.class);
	    
	    /**
	     * The %s is filled with a solicitud id through String.format, and the id must equal the
	     * element's whole text; local-name() makes every expression here ignore namespace
	     * prefixes.
	     */
	    public static final String XPAHT_SOLICITUD = "//*[local-name()='DatosGenericos']/*[local-name()='Transmision']/*[local-name()='IdSolicitud'][text()='%s']";
	    public static final String XPATH_SOLICITUD_TEXT = "//*[local-name()='Atributos']/*[local-name()='IdSolicitud']/text()";
	    public static final String XPATH_FUNCIONARIO = "//*[local-name()='Funcionario']";
	    public static final String XPATH_FUNCIONARIO_NIF_TEXT = "//*[local-name()='Funcionario']/*[local-name()='NifFuncionario']/text()";
	    public static final String XPATH_FUNCIONARIO_NOMBRE_TEXT = "//*[local-name()='Funcionario']/*[local-name()='NombreCompletoFuncionario']/text()";
	    public static final String XPATH_SERVICIO_TEXT = "//*[local-name()='Atributos']/*[local-name()='CodigoCertificado']/text()";
	    public static final String XPATH_SOLICITANTE_TEXT = "//*[local-name()='Solicitante']/*[local-name()='IdentificadorSolicitante']/text()";
	    /**
	     * The %s takes a bare element name, which is then matched at any depth.
	     */
	    public static final String XPAHT_GENERIC_NODE_NAME = "//*[local-name()='%s']";

	    
	    /**
	     * Map keys shared by the handlers; a value passes from one step to the next only when
	     * writer and reader use the same constant.
	     */
	    public static final String PARAM_CLAVEPRIVADA = "claveprivada";
	    public static final String PARAM_SERVICIO = "servicio";
	    public static final String PARAM_NIF_SOLICITANTE = "nifsolicitante";
	    public static final String PARAM_IDSOLICITUD = "idSolicitud";
	    public static final String PARAM_OBJECTO_TO_TRANSFORM = "object";
	    public static final String PARAM_IDPETICION ="idPeticion";
	    public static final String PARAM_IDTRANSMISION ="idTransmision";
	    public static final String PARAM_PETICION = "peticion";
	    
	    
	    

	    @Autowired
	    protected ScspKeyStoreManager scspKeyStoreManager;
	    @Autowired
	    private ServiceManager servicioManager;
	    @Autowired
	    private HandlerAliasSelector handlerAliasSelector;

	    public HandlerPdf() {
	    }

	    public Map<String, Object> proccess(Map<String, Object> parameters) throws ScspException {
	        return parameters;
	    }


	    /**
	     * When the selector throws ScspException, this logs a warning and returns null instead of
	     * throwing, so callers must handle a null result; other exceptions still propagate.
	     */
	    protected ClavePrivada getClavePrivada(String nifSolicitante, Servicio servicio) {
	        ClavePrivada clavePrivada = null;
	        try{
	            clavePrivada = handlerAliasSelector.getSignatureClavePrivada(nifSolicitante, servicio);
	        }catch(ScspException se){
	            LOG.warn(String.format("No existe autorizacion vigente para el servicio %s",servicio));
	        }
	        return clavePrivada;
	    }
	    
		/**
		 * Only an ScspException thrown by the XPath evaluation is logged and rethrown as code 0401
		 * carrying the message; whatever evalXPathExp returns is passed back as is.
		 */
		protected String getSolicitud(OMElement pdfom) throws ScspException {
			String idSolicitud = null;

			try {
				idSolicitud = new XpathManager()
						.evalXPathExp(HandlerPdf.XPATH_SOLICITUD_TEXT, pdfom);
			} catch (ScspException e) {
				String msg = "No es posible generar el justificante PDF debido a que no cumple esquema, no ha podido encntrarse el solicitatne: "
						+ e.getMessage();
				LOG.error(msg, e);
				String args[] = { msg };
				throw ScspException.getScspException("0401", args);
			}
			return idSolicitud;
		}

		/**
		 * Follows the same pattern as getSolicitud, using the solicitante path, code 0401 and the
		 * same message text.
		 */
		protected String getSolicitante(OMElement pdfom) throws ScspException {
			String nifSolicitante = null;

			try {
				nifSolicitante = new XpathManager().evalXPathExp(
						HandlerPdf.XPATH_SOLICITANTE_TEXT, pdfom);
			} catch (ScspException e) {
				String msg = "No es posible generar el justificante PDF debido a que no cumple esquema, no ha podido encntrarse el solicitatne: "
						+ e.getMessage();
				LOG.error(msg, e);
				String args[] = { msg };
				throw ScspException.getScspException("0401", args);
			}
			return nifSolicitante;
		}

	    /**
	     * A null map is replaced by a new HashMap; otherwise the given map is changed in place, so
	     * an earlier value under the same name is overwritten and the caller's reference sees the
	     * change.
	     */
	    protected Map<String,Object> setParameter(String name, Object value, Map<String,Object> parameters) {
	        if (parameters == null) {
	            parameters = new HashMap<String,Object>();
	        }
	        parameters.put(name,value);
	        return parameters;
	    }

		public ServiceManager getServicioManager() {
			return servicioManager;
		}

		public void setServicioManager(ServiceManager servicioManager) {
			this.servicioManager = servicioManager;
		}


		public HandlerAliasSelector getHandlerAliasSelector() {
			return handlerAliasSelector;
		}

		public void setHandlerAliasSelector(HandlerAliasSelector handlerAliasSelector) {
			this.handlerAliasSelector = handlerAliasSelector;
		}

		public ScspKeyStoreManager getScspKeyStoreManager() {
			return scspKeyStoreManager;
		}

		public void setScspKeyStoreManager(ScspKeyStoreManager scspKeyStoreManager) {
			this.scspKeyStoreManager = scspKeyStoreManager;
		}

	
}
