/*
 * Interprets @firma certificate validation responses. getInfoCertificado delegates the request to
 * AFirmaCertificateValidator and turns any failure into ScspException 0504. The extract methods
 * scan "Campo" elements for an idCampo equal, ignoring case, to a key and return its valorCampo; a
 * missing value becomes ScspException 0372, built by manageErrorAfirma from @firma's own error
 * code and description. tiposClaves, filled in the constructor, lists for each certificate
 * classification the fields that may hold the NIF/CIF in order of preference, and whether that
 * classification may authenticate a natural person. Both NIF extractors call extractTipo first, so
 * a response without a classification fails before any NIF lookup.
 */
package es.daltatra.common.afirma;

import es.daltatra.common.exceptions.ScspException;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Component
public class AfirmaHandler implements Serializable {

    private static final long serialVersionUID = 3900585612894190404L;

    private static final Log log = LogFactory.getLog(AfirmaHandler.class);

    @Autowired
    private AFirmaCertificateValidator validator;

    /**
     * local-name() lets the paths match elements under any namespace prefix; evaluated as STRING
     * they yield the first match's text, or "" when absent.
     */
    private static final String XPATH_ERROR = "//*[local-name()='Excepcion']/*[local-name()='descripcion']/text()";
    private static final String XPATH_COD_ERROR = "//*[local-name()='Excepcion']/*[local-name()='codigoError']/text()";

    /**
     * Classification values are compared as strings; no entries exist for "7" or "10", so those
     * lookups return null.
     */
    private static final String TYPE_CERT_0 = "0";
    private static final String TYPE_CERT_1 = "1";
    private static final String TYPE_CERT_2 = "2";
    private static final String TYPE_CERT_3 = "3";
    private static final String TYPE_CERT_4 = "4";
    private static final String TYPE_CERT_5 = "5";
    private static final String TYPE_CERT_6 = "6";
    private static final String TYPE_CERT_8 = "8";
    private static final String TYPE_CERT_9 = "9";
    private static final String TYPE_CERT_11 = "11";
    private static final String TYPE_CERT_12 = "12";

    /**
     * Several classifications share a field name; each constant is the idCampo searched for that
     * type.
     */
    private static final String CIFKEY_0 = "NIFResponsable";
    private static final String CIFKEY_1 = "NIF-CIF";
    private static final String CIFKEY_2_0 = "NIF-CIF";
    private static final String CIFKEY_2_1 = "NIFEntidadSuscriptora";
    private static final String CIFKEY_3 = "NIFEntidadSuscriptora";
    private static final String CIFKEY_4 = "NIFEntidadSuscriptora";
    private static final String CIFKEY_5 = "NIFResponsable";
    private static final String CIFKEY_6 = "NIF-CIF";
    private static final String CIFKEY_8 = "NIFEntidadSuscriptora";
    private static final String CIFKEY_9 = "NIFEntidadSuscriptora";
    private static final String CIFKEY_11 = "NIF-CIF";
    private static final String CIFKEY_12 = "NIF-CIF";

    private static final String CAKEY = "idEmisor";

    private static final String TIPOKEY = "clasificacion";

    private static final String XPATHRESULT = "//*[local-name()='ResultadoValidacion']/*[local-name()='resultado']/text()";

    private static final String ERRMISSINGXPATH = "El certificado presentado no se corresponde con el de una persona física o se trata de un tipo de certificado no contemplado";

    // Campos de la respuesta de @firma donde buscar el NIF/CIF, por tipo de certificado
    protected Map<String, List<TipoCertificado>> tiposClaves = new HashMap<String, List<TipoCertificado>>();

    /**
     * Filling the map here means every handler instance has the complete table before any
     * extraction runs.
     */
    public AfirmaHandler() throws ScspException {
        log.debug("Instanciando cliente @firma.");
        initTiposClaves();
    }

    /**
     * The original code and message are appended after a dash, so a null certificate yields code
     * 0504 with "0372-" and the validator's text in the message. The caught exception is logged
     * but not attached as the cause.
     */
    public Document getInfoCertificado(X509Certificate x509) throws ScspException {

        Document doc = null;
        
		try {
			doc = validator.validarCertificado(x509);
		} catch (ScspException e) {
			String msg = "Error al obtener el NIF utilizando la conexion con los servicios web de @firma. ";
			msg = msg + e.getScspCode() + "-" + e.getMessage();
			log.error(msg, e);
			throw new ScspException(msg, "0504");
		} catch (Exception e) {
			String msg = "Error al obtener el NIF utilizando la conexion con los servicios web de @firma. ";
			msg = msg + e.getMessage();
			log.error("Error " + e.getMessage(), e);
			throw new ScspException(msg, "0504");
		}

        return doc;
    }

    public ScspException manageErrorAfirma(String message, Document doc) throws ScspException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        String exception, coderror, error;
        try {
            XPathExpression xpathExp = xpath.compile(XPATH_ERROR);
            exception = (String) xpathExp.evaluate(doc, XPathConstants.STRING);
            xpathExp = xpath.compile(XPATH_COD_ERROR);
            coderror = (String) xpathExp.evaluate(doc, XPathConstants.STRING);

            error = String.format(message, coderror, exception);

            return new ScspException(error, "0372");
        } catch (Exception e) {
            // A format failure, for example a stray percent sign in a message built from the
            // response, is thrown directly with code 0372.
            throw new ScspException("Error procesando la respuesta de @firma: " + e.getMessage(), "0372");
        }

    }

    /**
     * Tries the candidate fields for the classification in table order and returns the first value
     * found; classification "2" tries NIF-CIF and then NIFEntidadSuscriptora. The authentication
     * flag is not consulted here, so any listed type yields a value.
     */
    public String extractCifFromAfirmaResponse(Document doc) throws TransformerConfigurationException,
            TransformerException, ScspException {

        String tipo = extractTipo(doc);

        List<TipoCertificado> nodos = tiposClaves.get(tipo);

        if (nodos == null) {
        	throw manageErrorAfirma("El certificado de tipo " + tipo + ", obtenido de la respuesta de @firma no está contemplado.", doc);
        }

        String result = null;

        // Accumulates the field names tried, each preceded by a space, for example " NIF-CIF
        // NIFEntidadSuscriptora", for the error message.
        String nodostolookup = "";
        for(TipoCertificado tipocert: nodos){
            result = extractKeyValueFromAfirmaResponse(tipocert.node, doc);
            nodostolookup = nodostolookup + " " + tipocert.node;

            if (result != null) {
                return result;
            }
        }

        throw manageErrorAfirma("Error al obtener el CIF o NIF del documento "
                + ". No se encuentra el campo con clave " + nodostolookup + ",para un certificado de tipo " + tipo
                + ", de la respuesta de @firma.", doc);

    }

    /**
     * Same lookup as extractCifFromAfirmaResponse, but the entry whose field is found must be
     * flagged for user authentication; in the table only classifications "0" and "5" are.
     */
    public String extractNifPersonaFromAfirmaResponse(Document doc) throws TransformerConfigurationException,
            TransformerException, ScspException {

        String tipo = extractTipo(doc);

        List<TipoCertificado> nodos = tiposClaves.get(tipo);

        if (nodos == null || nodos.isEmpty()) {
        	throw manageErrorAfirma("El certificado de tipo " + tipo + ", obtenido de la respuesta de @firma no está contemplado.", doc);
        }
        
        String result = null;

        String nodostolookup = "";
        
        for (TipoCertificado tipocert: nodos) {
            
        	result = extractKeyValueFromAfirmaResponse(tipocert.node, doc);
            
        	nodostolookup = nodostolookup + " " + tipocert.node;

            if (result != null) {
            	// The flag is checked only once a value is found, so a type with none of its
            	// fields present reports the missing-field error instead.
            	if (!tipocert.validAutenticacionUsuario) {
            		throw manageErrorAfirma("El certificado de tipo " + tipo + " no es válido para autenticar personas físicas.", doc);
                }
                return result;
            }
        }

        throw manageErrorAfirma("Error al obtener el CIF o NIF del documento "
                + ". No se encuentra el campo con clave " + nodostolookup + ",para un certificado de tipo " + tipo
                + ", de la respuesta de @firma.", doc);

    }

    /**
     * Reads the "clasificacion" field, whose value keys tiposClaves.
     */
    public String extractTipo(Document doc) throws TransformerConfigurationException, TransformerException,
            ScspException {
        String result = extractKeyValueFromAfirmaResponse(TIPOKEY, doc);

        if (result != null) {
            return result;
        } else {
            throw manageErrorAfirma("No se ha podido obtener el tipo de certificado de la respuesta de @firma.%s-%s",
                    doc);
        }
    }

    /**
     * Reads the "idEmisor" field.
     */
    public String extractCA(Document doc) throws TransformerConfigurationException, TransformerException,
            ScspException {
        String result = extractKeyValueFromAfirmaResponse(CAKEY, doc);

        if (result != null) {
            return result;
        } else {
            throw manageErrorAfirma("Error al obtener la CA de la respuesta de @firma.", doc);
        }
    }

    /**
     * Reads the "NombreApellidosResponsable" field.
     */
    public String extractNombreCompleto(Document doc) throws TransformerConfigurationException, TransformerException,
            ScspException {
        String result = extractKeyValueFromAfirmaResponse("NombreApellidosResponsable", doc);

        if (result != null) {
            return result;
        } else {
            throw manageErrorAfirma("Error al obtener el nombre completo del responsable de la respuesta de @firma.",
                    doc);
        }

    }

    /**
     * Uses XPath rather than the Campo scan; a STRING evaluation returns "" rather than null when
     * the element is absent, so the empty check is what detects a missing result.
     */
    public String extractResultado(Document doc) throws ScspException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        String resultado;
        try {
            XPathExpression xpathExp = xpath.compile(XPATHRESULT);
            resultado = (String) xpathExp.evaluate(doc, XPathConstants.STRING);
        } catch (Exception e) {
        	log.error("Error procesando la respuesta de afirma", e);
            throw new ScspException(e.getMessage(), "0372");
        }

        if (resultado == null || "".equals(resultado)) {
            // ERRMISSINGXPATH has no placeholder, so the path passed to format does not appear in
            // the message.
            throw new ScspException(String.format(ERRMISSINGXPATH, XPATHRESULT), "0372");
        }

        return resultado;

    }

    /**
     * Returns the first matching field in document order, or null when none matches; an empty
     * valorCampo returns "", which callers treat as found. getElementsByTagName matches the full
     * tag name, so only elements written exactly as "Campo", "idCampo" and "valorCampo" count.
     */
    public String extractKeyValueFromAfirmaResponse(String key, Document doc)
            throws TransformerConfigurationException, TransformerException, ScspException {

        try {
            NodeList campos = doc.getElementsByTagName("Campo");

            for (int i = 0; i < campos.getLength(); i++) {
                // A field missing idCampo or valorCampo throws here and is skipped, so later
                // fields are still examined.
                try {

                    Element campo = (Element) campos.item(i);

                    Element idCampo = (Element) campo.getElementsByTagName("idCampo").item(0);
                    Element valorCampo = (Element) campo.getElementsByTagName("valorCampo").item(0);

                    if (key.equalsIgnoreCase(idCampo.getTextContent())) {
                        return valorCampo.getTextContent();
                    }

                } catch (Exception e) {
                }
            }

            return null;

        } catch (Exception e) {

            // Writes the whole response to the error log before wrapping the failure as
            // ScspException 0504.
            TransformerFactory f = TransformerFactory.newInstance();
            Source source = new DOMSource(doc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Result result = new StreamResult(out);

            log.error("--------------- mensaje error al procesar la respuesta de @firma --------------");
            f.newTransformer().transform(source, result);
            log.error(new String(out.toByteArray()));
            log.error("/n--------------- /mensaje error al procesar la respuesta de @firma -------------");

            String msg = "Error al procesar la respuesta de @firma";
            String[] arg = new String[]{msg};
            throw ScspException.getScspException(e, "0504", arg);
        }

    }

    /**
     * Insertion order sets lookup order: classification "2" gets two entries, NIF-CIF first.
     */
    private void initTiposClaves() {
        setNodoByType(TYPE_CERT_0, new TipoCertificado(CIFKEY_0, true));
        setNodoByType(TYPE_CERT_1, new TipoCertificado(CIFKEY_1, false));
        setNodoByType(TYPE_CERT_2, new TipoCertificado(CIFKEY_2_0, false));
        setNodoByType(TYPE_CERT_2, new TipoCertificado(CIFKEY_2_1, false));
        setNodoByType(TYPE_CERT_3, new TipoCertificado(CIFKEY_3, false));
        setNodoByType(TYPE_CERT_4, new TipoCertificado(CIFKEY_4, false));
        setNodoByType(TYPE_CERT_5, new TipoCertificado(CIFKEY_5, true));
        setNodoByType(TYPE_CERT_6, new TipoCertificado(CIFKEY_6, false));
        setNodoByType(TYPE_CERT_8, new TipoCertificado(CIFKEY_8, false));
        setNodoByType(TYPE_CERT_9, new TipoCertificado(CIFKEY_9, false));
        setNodoByType(TYPE_CERT_11, new TipoCertificado(CIFKEY_11, false));
        setNodoByType(TYPE_CERT_12, new TipoCertificado(CIFKEY_12, false));
    }

    /**
     * Appends to the classification's existing list, or starts a new one, so repeated calls for
     * the same type add alternatives instead of replacing them.
     */
    private void setNodoByType (String keytipo,TipoCertificado tipo) {
        List<TipoCertificado> keys = tiposClaves.get(keytipo) == null ? new ArrayList<TipoCertificado>() : tiposClaves
                .get(keytipo);
        keys.add(tipo);
        tiposClaves.put(keytipo, keys);
    }

    /**
     * Pairs a field name with whether a value from that field may identify a natural person.
     */
    private class TipoCertificado implements Serializable{

        private static final long serialVersionUID = 8346698975844965410L;
        String node;
        boolean validAutenticacionUsuario;

        TipoCertificado(String nodo, boolean login) {
            this.node = nodo;
            this.validAutenticacionUsuario = login;
        }

    }
}
