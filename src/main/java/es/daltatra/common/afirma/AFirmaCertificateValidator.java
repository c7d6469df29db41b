/*
 * Builds a ValidarCertificado request for a certificate, serialises it to text and hands it to
 * AfirmaClient, whose response Document is returned as is. Each public call first reloads
 * idAplicacion and modoValidacion from the configuration DAO through initParametros, so values set
 * through the setters are overwritten before any request is built. The DAO is looked up by bean
 * name in the current web application context, or in StaticContextSupport's context when no web
 * context exists. contruirXmlPeticion reads idAplicacion from the field, so initParametros has to
 * run before it.
 */
package es.daltatra.common.afirma;

import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.domain.core.ParametroConfiguracion;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.Serializable;
import java.io.StringWriter;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ContextLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Especifica el comportamiento del cliente de @firma.
 * Permite validar certificados y obtener información de estos.
 */
@Component("afirmaValidator")
public class AFirmaCertificateValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log LOG = LogFactory.getLog(AFirmaCertificateValidator.class);

    protected static final String VALIDAR_CERTIFICADO = "ValidarCertificado";

    protected static final String MSG_CHECK_CERT = "Realizando consulta de informacion a @firma. IdAplicacion: %s. Subject: '%s'";

    protected static final String MSG_CERT_NULL = "No se ha definido el certificado para realizar la llamada a @firma.";

    protected static final String MSG_ERROR_AFIRMA = "Se ha producido un error durante la conexion a los servicios web de @firma. %s";

    protected static final String MSG_ERROR_GEN_PETICION = "Error al generar el mensaje de peticion a los servicios de @firma.";

    /**
     * Filled by Spring field injection; the setter lets code outside the container supply the
     * client.
     */
    @Autowired
    private AfirmaClient afirmaClient;

    /**
     * Overwritten by initParametros on every request and copied into the idAplicacion element of
     * the request.
     */
    protected String idAplicacion;
    
    /**
     * When null or empty, the modoValidacion element is left out of the request.
     */
    protected String modoValidacion;

    /**
     * Both parameters are required, and a missing row raises ScspException 0504 naming the key.
     * idAplicacion is assigned before modoValidacion is checked, so when only the second is
     * missing the field has already changed.
     */
    protected void initParametros() throws ScspException {
        ParametroConfiguracionDao parametroConfiguracionDao = (ParametroConfiguracionDao) getBean("parametroConfiguracionDao");
        ParametroConfiguracion paramIdAplicacion = parametroConfiguracionDao.select("afirma.idAplicacion");
        if (paramIdAplicacion == null) {
            String[] args = new String[]{"No existe el parametro afirma.idAplicacion"};
            throw ScspException.getScspException("0504", args);
        }
        idAplicacion = paramIdAplicacion.getValor();
        
        ParametroConfiguracion paramModo = parametroConfiguracionDao.select("afirma.modoValidacion");
        if (paramModo == null) {
        	String[] args = new String[]{"No existe el parametro afirma.modoValidacion"};
        	throw ScspException.getScspException("0504", args);        	
        }
        modoValidacion = paramModo.getValor();
    	
    }

    /**
     * Sends the same request as validarCertificado, with obtenerInfo "true". A null
     * certificate here is an unchecked RuntimeException, while validarCertificado reports it as
     * ScspException code 0372.
     */
    public Document obtenerInformacion(X509Certificate x509) throws ScspException {
        // The null check comes before initParametros, so a null certificate fails without any DAO
        // lookup.
        if (x509 == null) {
            throw new RuntimeException(MSG_CERT_NULL);
        }

        initParametros();
        
        LOG.debug(String.format(MSG_CHECK_CERT, idAplicacion, x509.getSubjectDN()));
        String xmlRequest;
		try {
			Document doc = contruirXmlPeticion(VALIDAR_CERTIFICADO, x509, modoValidacion,"true");
			xmlRequest = transformDocument(doc);
		} catch (Exception e) {
			// Only building and serialising are wrapped here; an ScspException from initParametros
			// above passes through unchanged.
			throw new RuntimeException(String.format(MSG_ERROR_AFIRMA, e.getMessage()), e);
		}
        LOG.debug("Afirma.obtenerInformacion.request: " + xmlRequest);
        return afirmaClient.getResponse(xmlRequest);
    }

    /**
     * Same steps as obtenerInformacion, but every failure surfaces as ScspException: code 0372 for
     * a null certificate or a request that cannot be built, 0504 for missing configuration.
     */
    public Document validarCertificado(X509Certificate x509) throws ScspException {
        if (x509 == null) {
            throw new ScspException(MSG_CERT_NULL, "0372");
        }

        initParametros();
        
        LOG.debug(String.format(MSG_CHECK_CERT, idAplicacion, x509.getSubjectDN()));
        String xmlRequest;
		try {
			Document doc = contruirXmlPeticion(VALIDAR_CERTIFICADO, x509, modoValidacion,"true");
			xmlRequest = transformDocument(doc);
		} catch (Exception e) {
			String msg = "Error al generar la peticion de @firma.";
			String[] arg = new String[]{msg};
	        // The cause is kept, and the fixed text goes as the message argument for code 0372.
	        throw ScspException.getScspException(e,"0372",arg);
		}
        LOG.debug("Afirma.validarCertificado.request: " + xmlRequest);
        return afirmaClient.getResponse(xmlRequest);
    }

    /**
     * Produces mensajeEntrada holding peticion, versionMsg "1.0" and parametros, which holds
     * certificado, idAplicacion and, when non-empty, modoValidacion and obtenerInfo, in that
     * order. The certificate is its DER encoding in Base64 on a single line. The modoValidacion
     * argument hides the field of the same name; both callers pass the field.
     */
    protected Document contruirXmlPeticion(String tipoPeticion, X509Certificate x509, String modoValidacion, String obtenerInfo) {
        String certDataBase64;

        try {
            certDataBase64 = new String(Base64.encodeBase64(x509.getEncoded()));

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder loader = factory.newDocumentBuilder();
            Document dom = loader.newDocument();

            Element root = dom.createElement("mensajeEntrada");

            // Elements come from plain createElement, so the xsi declaration and the schema
            // location are ordinary attributes that the serialiser writes out verbatim.
            root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            root.setAttribute("xsi:noNamespaceSchemaLocation", "ws.xsd");

            Element nodoPeticion = dom.createElement("peticion");
            nodoPeticion.setTextContent(tipoPeticion);

            Element nodoVersion = dom.createElement("versionMsg");
            nodoVersion.setTextContent("1.0");

            Element nodoParametros = dom.createElement("parametros");

            Element nodoCertificado = dom.createElement("certificado");
            nodoCertificado.setTextContent(certDataBase64);

            Element nodoIdAplicacion = dom.createElement("idAplicacion");
            nodoIdAplicacion.setTextContent(idAplicacion);

            nodoParametros.appendChild(nodoCertificado);
            nodoParametros.appendChild(nodoIdAplicacion);
            
            // Optional elements go after certificado and idAplicacion, so their order in
            // parametros stays fixed.
            if (modoValidacion != null && !"".equals(modoValidacion)) {
            	Element nodoModoValidacion = dom.createElement("modoValidacion");
                nodoModoValidacion.setTextContent(modoValidacion);
                nodoParametros.appendChild(nodoModoValidacion);
            }            
            
            if (obtenerInfo != null && !"".equals(obtenerInfo)) {
            	Element nodoObtenerInfo = dom.createElement("obtenerInfo");
            	nodoObtenerInfo.setTextContent(obtenerInfo);
            	nodoParametros.appendChild(nodoObtenerInfo);
            }

            // Children are attached only after parametros is complete; the document element is
            // added last.
            root.appendChild(nodoPeticion);
            root.appendChild(nodoVersion);
            root.appendChild(nodoParametros);

            dom.appendChild(root);

            return dom;

        } catch (Exception ex) {
            // A certificate encoding error or a parser configuration error becomes this unchecked
            // exception, which both callers catch.
            throw new RuntimeException(MSG_ERROR_GEN_PETICION, ex);
        }
    }

    /**
     * Falls back to the static context when no web application context is current, for example
     * outside a servlet container.
     */
    private Object getBean(String name) {
        ApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
        if(ctx==null){
            ctx = StaticContextSupport.getContextInstance();
        }
        return ctx.getBean(name);
    }

    /**
     * Identity transform with default output settings, so the text is the whole document as built.
     */
    protected String transformDocument(Document doc) throws TransformerException {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        transformer.transform(source, result);

        return sw.toString();
    }

    public AfirmaClient getAfirmaClient() {
        return afirmaClient;
    }

    public void setAfirmaClient(AfirmaClient afirmaClient) {
        this.afirmaClient = afirmaClient;
    }

    public String getIdAplicacion() {
        return idAplicacion;
    }

    public void setIdAplicacion(String idAplicacion) {
        this.idAplicacion = idAplicacion;
    }

	public String getModoValidacion() {
		return modoValidacion;
	}

	public void setModoValidacion(String modoValidacion) {
		this.modoValidacion = modoValidacion;
	}    

    
}
