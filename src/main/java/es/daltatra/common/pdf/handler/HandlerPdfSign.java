/*
 * Signs the PDF held in the shared map. proccess reads the unsigned bytes under
 * PARAM_OBJECTO_TO_TRANSFORM and finds the key entry for the solicitante and service. It then
 * signs with the private key and certificate stored under that entry's alias and puts the signed
 * stream back under the same key.
 */
package es.daltatra.common.pdf.handler;

import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.pdf.handler.sign.PdfSignature;
import es.daltatra.common.signature.HandlerAliasSelector;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HandlerPdfSign extends HandlerPdf {
	
	private static final Log LOG = LogFactory.getLog(HandlerPdfSign.class);	

	/**
	 * Shadows the base class's private field: the getter and setter below read and write only this
	 * copy, while the inherited getClavePrivada uses the base copy.
	 */
	@Autowired
	private HandlerAliasSelector handlerAliasSelector;
		
	public HandlerPdfSign() {
	}
	

	@Override
	public Map<String, Object> proccess(Map<String, Object> parameters)
			throws ScspException {
		ByteArrayOutputStream baos = (ByteArrayOutputStream) parameters.
				get(HandlerPdf.PARAM_OBJECTO_TO_TRANSFORM);
		// Every exception is mapped to ScspException code 0301. For example, when getClavePrivada
		// returns null, getAlias throws NullPointerException and ends here, and a missing PDF
		// entry fails the same way at baos.toByteArray.
		try {
			Servicio servicio = (Servicio)parameters.get(HandlerPdf.PARAM_SERVICIO);
			String nifSolicitante =(String)parameters.get(HandlerPdf.PARAM_NIF_SOLICITANTE);

			ClavePrivada clavePrivada = getClavePrivada(nifSolicitante,servicio);
			PdfSignature signer = new PdfSignature();
			ByteArrayOutputStream baosSigned = signer.signDetached(getKey(clavePrivada.getAlias()), getCertificate(clavePrivada.getAlias()),
					baos.toByteArray());
			return setParameter(HandlerPdf.PARAM_OBJECTO_TO_TRANSFORM, baosSigned, parameters);
		} catch (Exception e) {
			LOG.error("No es posible obtener el justificante PDF al no tener ningún certificado de firma autorizado para firmarlo. ",e);
			String args[] = { "Error en la generación del justificante. No es posible obtener el justificante PDF al no tener ningún certificado de firma autorizado para firmarlo." };
			throw ScspException.getScspException("0301", args);
		}
	}

	/**
	 * The key and the certificate are both fetched by the same alias through the inherited key
	 * store manager, so they come from one key store entry.
	 */
	private PrivateKey getKey(String alias) throws ScspException {
		return this.scspKeyStoreManager.getPrivateKey(alias);
	}
	
	private X509Certificate getCertificate(String alias) throws ScspException {
	    return this.scspKeyStoreManager.getX509Certificate(alias);
	}
	
	@Override
	public HandlerAliasSelector getHandlerAliasSelector() {
		return this.handlerAliasSelector;
	}

	@Override
	public void setHandlerAliasSelector(HandlerAliasSelector handlerAliasSelector) {
		this.handlerAliasSelector = handlerAliasSelector;
	}

	
}
