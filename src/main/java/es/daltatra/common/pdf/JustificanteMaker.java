/*
 * Builds the receipt by filling a parameter map with the stored petition, the service, the request
 * ids, the requester's id and the marshalled answer. That map then passes through each enabled
 * HandlerPdf bean in ascending order, and each handler returns the map used by the next one. The
 * organism's choice is looked up per module, and whatever sits under the transform key at the end
 * must be a ByteArrayOutputStream.
 */
package es.daltatra.common.pdf;

import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.common.binding.Marshaller;
import es.daltatra.common.config.BindingConfiguration;
import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.dao.ModuloPdfCesionarioDao;
import es.daltatra.common.dao.ModuloPdfDao;
import es.daltatra.common.dao.OrganismoCesionarioDao;
import es.daltatra.common.domain.core.ModuloPdf;
import es.daltatra.common.domain.core.ModuloPdfCesionario;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.pdf.handler.HandlerPdf;
import es.daltatra.common.utils.MessageRecover;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Makes the PDF receipt of a transmission: runs the HandlerPdf beans that the ModuloPdf rows name,
 * in their order, over the transmission and the stored petition. A module runs when the
 * requirente turned it on (ModuloPdfCesionario), or, without a choice of its own, when it is on
 * by default. The receipt is what the chain leaves under the "object" parameter.
 */
@Component("justificanteMaker")
public class JustificanteMaker implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	private transient ApplicationContext context;
	@Autowired
	private transient ModuloPdfDao moduloPdfDao;
	@Autowired
	private transient ModuloPdfCesionarioDao moduloPdfCesionarioDao;
	@Autowired
	private transient OrganismoCesionarioDao organismoCesionarioDao;
	@Autowired
	private transient ServiceManager serviceManager;
	@Autowired
	private transient BindingConfiguration bindingConfiguration;
	@Autowired
	private transient Marshaller marshaller;
	@Autowired
	private transient MessageRecover messageRecover;

	public ByteArrayOutputStream makePdf(TransmisionDatos transmision, String idpeticion) throws ScspException {
		es.daltatra.bean.common.Transmision datos = transmision.getDatosGenericos().getTransmision();
		String nifSolicitante = transmision.getDatosGenericos().getSolicitante().getIdentificadorSolicitante();
		Servicio servicio = serviceManager.selectServicio(datos.getCodigoCertificado());
		// Type 0 is the Peticion message in TipoMensaje's numbering. A missing stored petition
		// ends the call with 0405 before the answer is marshalled or any module runs.
		OMElement peticion = messageRecover.recoverXMLMessage(idpeticion, 0);
		if (peticion == null) {
			throw ScspException.getScspException("0405", new String[] { "No existe la peticion " + idpeticion });
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(HandlerPdf.PARAM_PETICION, peticion);
		parameters.put(HandlerPdf.PARAM_SERVICIO, servicio);
		parameters.put(HandlerPdf.PARAM_IDPETICION, idpeticion);
		parameters.put(HandlerPdf.PARAM_IDSOLICITUD, datos.getIdSolicitud());
		parameters.put(HandlerPdf.PARAM_IDTRANSMISION, datos.getIdTransmision());
		parameters.put(HandlerPdf.PARAM_NIF_SOLICITANTE, nifSolicitante);
		// The transform entry starts as the marshalled answer; the check after the loop requires
		// the chain to have turned it into a ByteArrayOutputStream.
		parameters.put(HandlerPdf.PARAM_OBJECTO_TO_TRANSFORM,
				marshaller.marshall(bindingConfiguration.getBindingRespuesta(datos.getCodigoCertificado()), transmision));

		// When no organism is returned, every module below falls back to its own activo flag.
		OrganismoCesionario organismo = organismoCesionarioDao.select(nifSolicitante);
		List<ModuloPdf> modulos = moduloPdfDao.select();
		// Sorting in place needs a mutable list from the DAO. List.sort is stable, so modules
		// sharing an order value keep the DAO's relative order.
		modulos.sort(Comparator.comparingInt(ModuloPdf::getOrder));
		for (ModuloPdf modulo : modulos) {
			ModuloPdfCesionario eleccion = organismo == null ? null : moduloPdfCesionarioDao.select(modulo, organismo, servicio);
			// Only the value 1 enables a module. The organism's choice wins when one exists,
			// otherwise the module's own flag decides; for example, activo 1 with a choice of 0
			// skips the module.
			if ((eleccion == null ? modulo.getActivo() : eleccion.getActivo()) == 1) {
				// getBean throws when the named bean is missing or is not a HandlerPdf, ending the
				// whole receipt. The returned map replaces parameters, so a handler must return
				// it.
				parameters = context.getBean(modulo.getHandler(), HandlerPdf.class).proccess(parameters);
			}
		}
		Object pdf = parameters.get(HandlerPdf.PARAM_OBJECTO_TO_TRANSFORM);
		if (!(pdf instanceof ByteArrayOutputStream)) {
			throw ScspException.getScspException("0405", new String[] { "Ningun modulo activo genera el justificante PDF" });
		}
		return (ByteArrayOutputStream) pdf;
	}
}
