package es.daltatra.common.pdf;

import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.common.exceptions.ScspException;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.springframework.stereotype.Component;

/**
 * Makes the PDF receipt of a transmission. Not finished yet: the receipts work completes it, and
 * until then every call ends in ScspException 0405.
 */
@Component("justificanteMaker")
public class JustificanteMaker implements Serializable {

	private static final long serialVersionUID = 1L;

	public ByteArrayOutputStream makePdf(TransmisionDatos transmision, String idpeticion) throws ScspException {
		throw ScspException.getScspException("0405", new String[] { "La generacion de justificantes aun no esta disponible." });
	}
}
