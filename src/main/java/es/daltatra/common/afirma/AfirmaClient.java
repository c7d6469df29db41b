package es.daltatra.common.afirma;

import es.daltatra.common.dao.ParametroConfiguracionDao;
import es.daltatra.common.domain.core.ParametroConfiguracion;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.ProxyManager;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.soap.axiom.AxiomSoapMessageFactory;
import org.w3c.dom.Document;

/**
 * Client of the @firma validation server: sends the request as the body of a SOAP call to the
 * endpoint in the afirma.url configuration row, through the proxy when one is configured, and
 * returns the body of the answer.
 */
@Component
public class AfirmaClient implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(AfirmaClient.class);

	public static final String PARAM_URL = "afirma.url";

	@Autowired
	private transient ParametroConfiguracionDao parametroConfiguracionDao;

	@Autowired
	private transient ProxyManager proxyManager;

	/**
	 * A missing endpoint row ends in ScspException 0504; a failed call in ScspException 0101.
	 */
	public Document getResponse(String request) throws ScspException {
		ParametroConfiguracion url = parametroConfiguracionDao.select(PARAM_URL);
		if (url == null) {
			throw ScspException.getScspException("0504", new String[] { "No existe el parametro " + PARAM_URL });
		}
		try {
			WebServiceTemplate template = new WebServiceTemplate(new AxiomSoapMessageFactory());
			template.setDefaultUri(url.getValor());
			proxyManager.manageProxyConnect(template);
			DOMResult result = new DOMResult();
			template.sendSourceAndReceiveToResult(new StreamSource(new StringReader(request)), result);
			return (Document) result.getNode();
		} catch (Exception e) {
			LOG.error("Error en la llamada a @firma " + url.getValor(), e);
			throw ScspException.getScspException(e, "0101", new String[] { url.getValor(), AFirmaCertificateValidator.VALIDAR_CERTIFICADO });
		}
	}
}
