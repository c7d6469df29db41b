/*
 * Builds a PDF receipt for one request by running the service's XSLT template over the
 * transmission XML and feeding the result to Apache FOP. proccess takes its inputs from the shared
 * parameter map, resolves the private key and stores the finished ByteArrayOutputStream back under
 * the object-to-transform key. generaJustificantePdf copies the template to a temporary file,
 * fills its string parameters through rellenarDatosPlantilla, transforms, then checks that PDFBox
 * can load the bytes. rellenarDatosPlantilla draws on initHeaderFooter, the logo helpers, the
 * request XML and the recursive walk over DatosEspecificos. The two injected DAOs supply the
 * organism logo and configuration values.
 */
package es.daltatra.common.pdf.handler;

import es.daltatra.common.dao.OrganismoCesionarioDao;
import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.ParametroConfiguracion;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.DateUtils;
import es.daltatra.common.utils.ManejadorRutasVariableEntorno;
import es.daltatra.common.utils.xpath.XpathManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Spring component, so both DAO fields are injected, and each call builds its own FOP factory,
 * transformer and parameter map.
 */
@Component
public class HandlerPdfXsltTransform extends HandlerPdf {

  private static final Log LOG = LogFactory.getLog(HandlerPdfXsltTransform.class);

  /**
   * The %s receives the caught exception itself, so the log line shows its class and message.
   */
  private static final String ERROR_EN_CLASS = "Se ha producido un error en la generación del justificante vía XSLT: %s";
  
  /**
   * Parallel to NAMES_PARAMS by index: the value of node NAMES_NODOS[i] becomes template parameter
   * NAMES_PARAMS[i]. For example, index 6 maps NombreSolicitante to organismoFuncionario. The loop
   * runs over NAMES_PARAMS.length, so both arrays must keep the same length (11).
   */
  private static final String [] NAMES_NODOS = {"TipoDocumentacion","Documentacion","Consentimiento","Finalidad","IdExpediente",
    "UnidadTramitadora", "NombreSolicitante", "NombreCompletoFuncionario", "CodProcedimiento","NombreProcedimiento", "NifFuncionario"};
  
  private static final String [] NAMES_PARAMS = {"tipoDocPeticion","docPeticion","consentimiento","finalidad","idExpediente",
    "unidadTramitadora", "organismoFuncionario", "nombreFuncionario", "codProcedimiento", "nomProcedimiento", "nifFuncionario"};

  /**
   * Template parameter that receives the holder's name built by getNomApellidosPeticion.
   */
  private static final String PARAM_NOMBRE_TITULAR = "nomApellidosPeticion";
    
  private static final String NODE_NOMBRECOMPLETO = "NombreCompleto"; 
  private static final String NODE_NOMBRE = "Nombre"; 
  private static final String NODE_AP1 = "Apellido1"; 
  private static final String NODE_AP2 = "Apellido2"; 
  private static final String NODE_TIMESTAMP = "TimeStamp";
  
  /**
   * Used twice: as the tag looked up inside the Solicitud element and as the ancestor name that
   * ends the key path in getPathNode.
   */
  private static final String NODE_DATOS_ESPECIFICOS = "DatosEspecificos";
  /**
   * Classpath properties file with the header, footer, accreditation and certificate-info literals
   * read by initHeaderFooter.
   */
  private static final String LITERALES_PDF_FILE = "/literales_pdf.properties";
  /**
   * Matched case-insensitively in stream2file, so a template path ending in ".XSLT" is also
   * accepted.
   */
  private static final String EXT_XSLT = ".xslt";
  /**
   * Written as a quoted literal into the date pattern and then used to split. Digits and slashes
   * never contain it, so the formatted text always splits into exactly two pieces: a date and a
   * time.
   */
  private static final String TOKEN_SPLIT_TIMESTAMP = "T";
  
  /**
   * Read only by getLogoSecundario to find the requesting organism's own logo.
   */
  @Autowired
  private OrganismoCesionarioDao organismoCesionarioDao;

  /**
   * Supplies the configuration values nombre.ministerio (initHeaderFooter) and imagen.logo
   * (getLogoSecundario).
   */
  @Autowired
  private ParametroConfiguracionDao paramDao;

  /**
   * Writes the private key, NIF and request id back into the map for later handlers. The incoming
   * transmission element under the object-to-transform key is then replaced by the generated PDF
   * stream.
   */
  @Override
  public Map<String,Object> proccess (Map<String,Object> parameters) throws ScspException { 
    
    OMElement pdfom = (OMElement)parameters.get(PARAM_OBJECTO_TO_TRANSFORM);
    OMElement peticionOM = (OMElement)parameters.get(PARAM_PETICION);
    
    String idSolicitud = (String) parameters.get(PARAM_IDSOLICITUD);
    String nifSolicitante = (String) parameters.get(PARAM_NIF_SOLICITANTE);          
    String idPeticion = (String) parameters.get(PARAM_IDPETICION);
    String idTransmision = (String) parameters.get(PARAM_IDTRANSMISION);          
    Servicio servicio = (Servicio)parameters.get(PARAM_SERVICIO);
    
    ClavePrivada clavePrivada = getClavePrivada(nifSolicitante, servicio);
    
    parameters = setParameter(PARAM_CLAVEPRIVADA, clavePrivada, parameters);
    parameters = setParameter(PARAM_NIF_SOLICITANTE, nifSolicitante, parameters);
    parameters = setParameter(PARAM_IDSOLICITUD, idSolicitud, parameters);
    
    
    ByteArrayOutputStream baos = generaJustificantePdf(peticionOM,pdfom,idPeticion, idSolicitud, idTransmision, nifSolicitante,
        servicio, clavePrivada);
    return setParameter(PARAM_OBJECTO_TO_TRANSFORM, baos, parameters);
  }

  
  /**
   * Any failure to copy the template fails with code 0504. This includes a resource that is not
   * found, where the null stream makes the copy throw. Transform and PDF-check failures use 0405.
   */
  public ByteArrayOutputStream generaJustificantePdf(OMElement peticionOM, OMElement transmision,String idPeticion,String idSolicitud, 
      String idTransmision, String nifSolicitante, Servicio servicio, ClavePrivada clavePrivada)
      throws ScspException{
    String plantillaXSLT = ManejadorRutasVariableEntorno.getPathDecodificadoVariableEntorno(servicio.getPlantillaXSLT());
    
    InputStream inputStreamPlantilla = getClass().getResourceAsStream(plantillaXSLT);
    File xsltfile;
    try {
   
      xsltfile = stream2file(inputStreamPlantilla, plantillaXSLT);
    } catch (Exception e) {
      String msg = String.format("No se encuentra la plantilla %s", plantillaXSLT);
      LOG.error(msg,e);
      String [] args = {msg};
      throw ScspException.getScspException(e, "0504", args);
    }

    FopFactory fopFactory = FopFactory.newInstance();
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {

      Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, out);

      TransformerFactory factory = TransformerFactory.newInstance();
      // The transformer reads the temporary copy, which must therefore exist until transform
      // returns. It is removed only in the finally block below.
      Transformer transformer = factory.newTransformer(new StreamSource(xsltfile));
      // Inicializa los parametros segun plantilla
      HashMap<String, String> hmap = rellenarDatosPlantilla(peticionOM,idPeticion,idSolicitud, idTransmision, nifSolicitante, servicio, clavePrivada); 

      // Null values are sent as empty strings so that every collected key reaches the template as
      // a string. Keys that were never put are not set at all, so the template's own xsl:param
      // default applies to them.
      Iterator<Map.Entry<String, String>> it = hmap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> pairs = it.next();
        String valor = pairs.getValue();
        if (valor == null) valor = "";
        transformer.setParameter(pairs.getKey(), valor);
        it.remove(); // avoids a ConcurrentModificationException
      }

      // The Axiom element is serialized to text and parsed again as the transformation source. The
      // SAX result forwards the produced XSL-FO events to FOP, which writes PDF bytes into out.
      StringReader reader = new StringReader(transmision.toString());

      Result res = new SAXResult(fop.getDefaultHandler());
      transformer.transform(new StreamSource(reader), res);
    } catch (ScspException e) { 
      String msg = "Error al construir el pdf de la Peticion "+ idPeticion + ":" + e.getMessage();
      LOG.error(msg,e);
      String [] args = {msg};
      throw ScspException.getScspException(e, "0405", args);
    } catch (Exception e) {
      LOG.error(String.format(ERROR_EN_CLASS, e), e);
      String msg = "Error al transformar el XML de respuesta con Id Peticion "+ idPeticion + " a partir de la plantilla "+plantillaXSLT;
      String [] args = {msg};
      throw ScspException.getScspException(e, "0405", args);
    } finally {
      try {
        // Closing a ByteArrayOutputStream does not discard its buffer, so out.toByteArray() still
        // works after this.
        if (out != null) out.close();
      } catch (IOException e) {
        LOG.error(String.format(ERROR_EN_CLASS, e));
        String msg = "Error al transformar el XML de respuesta con Id Peticion "+ idPeticion + " a partir de la plantilla "+plantillaXSLT;
        String [] args = {msg};
        throw ScspException.getScspException(e, "0405", args);
      }
      
      try {
        // Runs after both success and failure, so the temporary template does not outlive the
        // call.
        xsltfile.delete();
      } catch (Exception e) {
        LOG.error(String.format(ERROR_EN_CLASS, e));
        String msg =  "Error al borrar el fichero temporal " +  xsltfile.getAbsolutePath();
        String [] args = {msg};
        throw ScspException.getScspException(e, "0405", args);
      }
    }
    
    // Antes de devolver el PDF verificamos que no hay problemas en la
    // estructura y que se puede cargar por las librerias de herramientas PDF
    verifyFormatPDF(out.toByteArray());
    
    return out;

  }
  
  /*
   * Antes de devolver el PDF verificamos que no hay problemas en la
   * estructura y que se puede cargar por las librerias de herramientas PDF
   */
  private void verifyFormatPDF(byte[] pdf) throws ScspException {
    try {
      // A full parse by PDFBox is used as the structural check. The document is closed at once and
      // only the exception matters.
      PDDocument.load(pdf).close();
    } catch (Exception e) {
      LOG.error(String.format(ERROR_EN_CLASS, e));
      String msg = "Error el justificante PDF no ha sido generado correctamente" +e.getMessage();
      String [] args = {msg};
      throw ScspException.getScspException(e, "0405", args);
    }
  }
  
  
  /**
   * Keys put later replace earlier ones. putAll of the specific data runs last, so a
   * DatosEspecificos path equal to an earlier key, such as idPeticion, overrides it.
   */
  private HashMap<String, String>  rellenarDatosPlantilla(OMElement peticionOM,String idPeticion, String idSolicitud, String idTransmision, String nifSolicitante, Servicio servicio, ClavePrivada clavePrivada) throws Exception {
    // Preparar parametros comunes a todas las plantillas:
    String logoIzquierda = getImagenBase64("/images/logo_scsp.jpg");  
    String logoDerecha = getLogoSecundario(nifSolicitante);    
    
    HashMap<String, String> hmap = new HashMap<String, String>();    
    hmap.put("logoIzquierda", logoIzquierda);
    hmap.put("logoDerecha", logoDerecha);
    hmap.put("descripcionServicio", servicio.getDescripcion());    
    // Header, footer and certificate keys are always present after this call, possibly as empty
    // strings.
    hmap = initHeaderFooter(hmap,getX509(clavePrivada));
    XpathManager xpathmanager = new XpathManager();
    String fechaPeticion = xpathmanager.evalXPathExp(String.format(XPAHT_GENERIC_NODE_NAME, NODE_TIMESTAMP), peticionOM);
    
    // hay que transformar la fecha para que tenga un formateo adecuado.
    String fecha;
    String horas;
    try {
      // Any parse failure, including a request without a TimeStamp, keeps the raw value as the
      // date and leaves the time empty.
      Date date =DateUtils.parseUnknownDateFormat(fechaPeticion);      
      DateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy'"+TOKEN_SPLIT_TIMESTAMP+"'HH:mm:ss");      
      fechaPeticion  = fromFormat.format(date);
      fecha = fechaPeticion.split(TOKEN_SPLIT_TIMESTAMP)[0];
      horas = fechaPeticion.split(TOKEN_SPLIT_TIMESTAMP)[1];
    }catch(Exception e) { // si no se logra formatear la fecha del timestamp de la peticion se deja como viene en la misma
      LOG.warn("No se puede formatear el timestamp de la peticion. Se mantiene el formato con el que se genero en la peticion" );
      fecha = fechaPeticion;
      horas = "";
    }
    hmap.put("fechaRespuestaServicio", fecha);
    hmap.put("horaRespuestaServicio", horas);
    // Elemento Solicitud cuyo IdSolicitud coincide con el indicado
    OMElement idSolicitudEl = xpathmanager.evalNodeXPathExp(String.format(XPAHT_SOLICITUD,idSolicitud), peticionOM);
    // The node matched for the given idSolicitud is climbed three parents up, and that ancestor,
    // converted to DOM, is the scope for all per-request fields. If nothing matches, the request
    // fields, the holder name and the specific data are all skipped.
    Element solicitudEl = idSolicitudEl == null ? null : XMLUtils.toDOM((OMElement)((OMElement)((OMElement) idSolicitudEl.getParent()).getParent()).getParent());
    if(solicitudEl!=null) {
      for(int i=0; i<NAMES_PARAMS.length; i++) {
        String value = xpathmanager.evalXPathExp(String.format(XPAHT_GENERIC_NODE_NAME, NAMES_NODOS[i]), solicitudEl);
        // Nodes that are not found are left out instead of being stored as null.
        if(value!=null) hmap.put(NAMES_PARAMS[i],value);
      }
      hmap.put(PARAM_NOMBRE_TITULAR, getNomApellidosPeticion(solicitudEl));
    }
    hmap.put("idTransmision",idTransmision);
    hmap.put("idPeticion",idPeticion);
    hmap.put("idSolicitud",idSolicitud);
    // Generation time comes from the current clock in the JVM's default time zone, in the same
    // two-part format as the request time.
    SimpleDateFormat dt1 = new SimpleDateFormat("dd/MM/yyyy'"+TOKEN_SPLIT_TIMESTAMP+"'HH:mm:ss");
    String datestr = dt1.format(Calendar.getInstance().getTime());    
    hmap.put("fechaGeneracionPDF",datestr.split(TOKEN_SPLIT_TIMESTAMP)[0]);
    hmap.put("horaGeneracionPDF",datestr.split(TOKEN_SPLIT_TIMESTAMP)[1]);    

    // Rellenar datos especificos
    NodeList nodeList = (solicitudEl==null)?null:solicitudEl.getElementsByTagName(NODE_DATOS_ESPECIFICOS);
    if (nodeList!=null && nodeList.getLength() > 0) {
      // obtengo el primer elemento
      HashMap<String, String> hmapespecificos = rellenarDatosEspecificosPeticion(nodeList.item(0),null);
      hmap.putAll(hmapespecificos);
    }

    return hmap;

  }

  
  /**
   * Any exception is logged and swallowed. Values assigned before it stay, the rest remain empty,
   * and all six keys are still put. A missing property returns null and is blanked later, while a
   * null format makes String.format throw, which lands in the same catch.
   */
  private HashMap<String, String>  initHeaderFooter(HashMap<String, String> hmap, X509Certificate x509 ) {
	    
    String headertitulo = "";
    String headertext = "";
    String footertitulo = "";
    String footertext = "";
    String acreditacion = "";
    String alias = "";
    try {
      Properties properties = new Properties();
      try (InputStream literales = getClass().getResourceAsStream(LITERALES_PDF_FILE)) {
        properties.load(literales);
      }
      headertitulo = properties.getProperty("pdf.header.titulo");
      headertext = properties.getProperty("pdf.header.titulo.text");
      footertitulo = properties.getProperty("pdf.footer.titulo");
      footertext = properties.getProperty("pdf.footer.titulo.text");
      
      // If nombre.ministerio is not configured, param is null and the exception skips the
      // accreditation and certificate text, while the header and footer literals already loaded
      // are kept.
      ParametroConfiguracion param = paramDao.select("nombre.ministerio");
      String nombreMinisterio = param.getValor();
      
      acreditacion = String.format(properties.getProperty("pdf.acreditacion.text"),nombreMinisterio);
			    
      if(x509!=null) {
        String commonname = scspKeyStoreManager.getInfoX509(new JcaX509CertificateHolder(x509).getSubject());
        // The serial is rendered as uppercase hexadecimal; a serial of 255 becomes "FF". It is
        // always appended, while the CN and CA parts are added only when getInfoX509 returns
        // non-null.
        String serialnumber = x509.getSerialNumber().toString(16).toUpperCase();
        String ca = scspKeyStoreManager.getInfoX509(new JcaX509CertificateHolder(x509).getIssuer());             
        if(commonname!=null) alias = String.format(properties.getProperty("pdf.certificado.info.cn"),commonname);
        alias  += String.format(properties.getProperty("pdf.certificado.info.serial"),serialnumber);
        if(ca!=null) alias  += String.format(properties.getProperty("pdf.certificado.info.ca"),ca);
      } else {
        LOG.warn("No se puede introducir información del certificado firmante en el pie del certificado");
      }			    
    } catch (Exception e) {
      LOG.error(String.format("No se pueden cargar los literales del fichero %s",LITERALES_PDF_FILE), e);      
    }
    hmap.put("justificanteTituloHeader", headertitulo);
    hmap.put("justificanteTexto", headertext);
    hmap.put("responsabilidadTituloFooter",footertitulo);
    hmap.put("responsabilidadTexto", footertext);
    hmap.put("acreditacionElectronicaTexto", acreditacion);
    hmap.put("nombreCertificadoAplicacion", alias);	    
    return hmap;    
  }
  
  /**
   * Without a private key no certificate is looked up, and the footer is built without signer
   * details.
   */
  private X509Certificate getX509(ClavePrivada clavePrivada) throws ScspException {
    X509Certificate x509 = null;
    if (clavePrivada != null) {
      String alias = clavePrivada.getAlias();
      x509 = scspKeyStoreManager.getX509Certificate(alias);
    }
    return x509;
  }

  /**
   * Rellena todos los datos que van dentro del elemento DS cualquiera que sea
   * el servicio
   */    
  public HashMap<String, String> rellenarDatosEspecificosPeticion (Node node, HashMap<String, String> hmap) {

    // The same map is passed down every recursive call, so the top-level call receives all entries
    // from the whole subtree.
    if(hmap==null) hmap = new HashMap<String, String>();
    NodeList nodeList = node.getChildNodes();
    for (int i = 0; i<nodeList.getLength(); i++) {
      Node currentNode = nodeList.item(i);
      // Element children are walked recursively. Every other child (text, whitespace, comments) is
      // stored under the path of its parent element, and a later sibling with the same path
      // overwrites the earlier one. For DatosEspecificos > ns:Estado > Codigo, the text lands
      // under "EstadoCodigo". Text directly under the node passed in gets the key "".
      if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
        hmap = rellenarDatosEspecificosPeticion(currentNode,hmap);
      } else {
        String valorNodo = currentNode.getNodeValue();
        String claveHmap = getPathNode(currentNode.getParentNode(),"");
        hmap.put(claveHmap, valorNodo);
      }
    }

    return hmap;

  }

  private String getPathNode(Node node, String path) {
    // The stop test compares the full node name, prefix included, so the walk relies on an
    // ancestor named exactly DatosEspecificos, as the caller's getElementsByTagName lookup also
    // does.
    if(node.getNodeName().equals(NODE_DATOS_ESPECIFICOS)) return path;
    String name = node.getNodeName();
    // Only the namespace prefix is dropped. Names are joined with no separator, from outermost to
    // innermost.
    if(name.contains(":")) name = name.substring(name.indexOf(":")+1);
    return getPathNode(node.getParentNode(),name+path);
  }




  /**
   * Obtiene nombre del solicitante usuario, tenga una estructura u otra
   */    
  private String getNomApellidosPeticion(Element elem) {

    XpathManager xpathmanager = new XpathManager();

    // NombreCompleto wins when it is non-empty. Otherwise each found part is followed by a space,
    // so Nombre "A" and Apellido1 "B" with no Apellido2 give "A B " with a trailing space.
    String nomApellidosPeticion = xpathmanager.evalXPathExp(String.format(XPAHT_GENERIC_NODE_NAME, NODE_NOMBRECOMPLETO), elem);
    if(nomApellidosPeticion==null || nomApellidosPeticion.isEmpty()) {
      nomApellidosPeticion = "";
      String name = xpathmanager.evalXPathExp(String.format(XPAHT_GENERIC_NODE_NAME, NODE_NOMBRE), elem);
      name = (name!=null)?name+" ":"";
      String ap1 = xpathmanager.evalXPathExp(String.format(XPAHT_GENERIC_NODE_NAME, NODE_AP1), elem);
      ap1 = (ap1!=null)?ap1+" ":"";
      String ap2 = xpathmanager.evalXPathExp(String.format(XPAHT_GENERIC_NODE_NAME, NODE_AP2), elem);
      ap2 = (ap2!=null)?ap2+" ":"";
      nomApellidosPeticion = name + ap1 + ap2;
    }
    return nomApellidosPeticion;

  }

  /*
   * Copia el InputStream a un fichero File para poder leerlo como
   * StreamSource. Es suficiente con leer el fichero y no es necesario guardarlo.
   */
  private File stream2file (InputStream in,String plantilla) throws IOException {
    
    // For "/plantillas/svc.xslt" the prefix is "svc" and the suffix ".xslt". A path without
    // ".xslt" makes substring throw. File.createTempFile rejects prefixes shorter than three
    // characters, so "ab.xslt" fails as well.
    int indexSeparador = plantilla.lastIndexOf('/');
    int indexPunto = plantilla.toLowerCase().lastIndexOf(EXT_XSLT);
    String nombre = plantilla.substring(indexSeparador+1, indexPunto);  
    String extension = plantilla.substring(indexPunto, plantilla.length());
    
    final File tempFile = File.createTempFile(nombre, extension);

    // Listing in as a resource closes the caller's stream too. On a failed copy the partial
    // temporary file is deleted before the exception is rethrown.
    try (in; FileOutputStream out = new FileOutputStream(tempFile)) {
      IOUtils.copy(in, out);
    } catch (IOException | RuntimeException e) {
      tempFile.delete();
      throw e;
    }

    return tempFile;
  }
  
  /**
   * Every failure, including a missing resource (getResource returns null), is logged and yields
   * "". getLogoSecundario relies on that empty result to fall back to the next logo. Base64 output
   * is ASCII, so the platform charset does not change the string.
   */
  private String getImagenBase64(String path) {
    String logoScspB64 = "";
    try (InputStream inputLogo = getClass().getResource(path).openStream()) {

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] byteChunk = new byte[4096];
      int n;

      // Copies in 4096-byte chunks until read returns -1 at end of stream.
      while((n = inputLogo.read(byteChunk))>0){
        baos.write(byteChunk,0,n);
      }
      Base64 base64encoder = new Base64();
      byte[] ba = baos.toByteArray();
      logoScspB64 =  new String(base64encoder.encode(ba));
    }catch (Exception e) {
      LOG.error("Exception: Error recuperando el logo de la ruta "+path+" ",e);
    }
    return logoScspB64;
  }
  
  /**
   * Fallback order: the organism's stored logo bytes for this NIF, then the image under /images/
   * named by imagen.logo, then /images/logo.jpg. Each fallback runs only when the previous step
   * produced nothing.
   */
  private String getLogoSecundario (String nifSolicitante) throws ScspException{

    // Primero seleccionamos el logo por el organismo que realiza la petición
    // o el default por la aplicación
    OrganismoCesionario cesionario = organismoCesionarioDao.select(nifSolicitante);
    if (cesionario != null && cesionario.getLogo() != null) {
      Base64 base64encoder = new Base64();
      return new String(base64encoder.encode(cesionario.getLogo()));
    }
    String logo = null;
    // Si no tiene logo el organismo cesionario que hace la peticion se verifica si el logo
    // secundario esta definido a nivel de aplicacion y se carga ese (el cargado por defecto)
    ParametroConfiguracion param = paramDao.select("imagen.logo");
    if (param != null) {
      logo = getImagenBase64("/images/"+param.getValor());
    }
    // si no tiene logo por defecto / no se ha encontrado uno se carga el logo por defecto de SCSP
    if (logo == null || logo.isEmpty()) {
      LOG.debug("Estableciendo el logo por defecto de SCSP");
      logo = getImagenBase64("/images/logo.jpg"); 
    }
    return logo;
  }
  
  /**
   * Plain accessors for the injected DAOs; a DAO set here is the one getLogoSecundario and
   * initHeaderFooter query on their next call.
   */
  public OrganismoCesionarioDao getOrganismoCesionarioDao() {
    return organismoCesionarioDao;
  }
  
  public void setOrganismoCesionarioDao(OrganismoCesionarioDao organismoCesionarioDao) {
    this.organismoCesionarioDao = organismoCesionarioDao;
  }
  
  public ParametroConfiguracionDao getParamDao() {
    return paramDao;
  }

  public void setParamDao(ParametroConfiguracionDao paramDao) {
    this.paramDao = paramDao;
  }  
}
