package es.daltatra.common.pdf.handler;

import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.xpath.XpathManager;

import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component
public class HandlerPdfHideFuncionario extends HandlerPdf {

	private static final Log LOG = LogFactory
			.getLog(HandlerPdfHideFuncionario.class);

	/**
	 * This empties every Funcionario element of the request in place, one per solicitud.
	 * removeChildren keeps the element itself and drops all its children, such as NifFuncionario.
	 * A request without the element is only logged and passed on.
	 */
	@Override
	public Map<String, Object> proccess(Map<String, Object> parameters)
			throws ScspException {
		LOG.debug("El modulo para ocultar el funcionario esta activo, se elimina el nodo <Funcionario> de la respuesta XML");
		OMElement pdfom = (OMElement) parameters.get(HandlerPdf.PARAM_PETICION);
		XpathManager xpathManager = new XpathManager();
		OMElement funcionario = xpathManager.evalNodeXPathExp(
				HandlerPdf.XPATH_FUNCIONARIO, pdfom);
		if (null == funcionario) {
			LOG.warn("No se ha encontrado el nodo de funcionario a ser eliminado");
		}
		while (funcionario != null) {
			funcionario.removeChildren();
			// The next Funcionario that still has content, until none is left.
			funcionario = xpathManager.evalNodeXPathExp(HandlerPdf.XPATH_FUNCIONARIO + "[node()]", pdfom);
		}

		return setParameter(HandlerPdf.PARAM_PETICION, pdfom, parameters);
	}

}
