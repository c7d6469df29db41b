package es.daltatra.common.pdf;

import es.daltatra.common.exceptions.ScspException;
import es.daltatra.common.utils.MessageRecover;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes the PDF receipt of a transmission of a stored answer, found by its id: an unknown one
 * ends in ScspException 0207.
 */
@Component("justificantePosterioriMaker")
public class JustificantePosterioriMaker implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	private transient MessageRecover messageRecover;

	@Autowired
	private transient JustificanteMaker justificanteMaker;

	public ByteArrayOutputStream makePdf(String idtransmision, String idpeticion) throws ScspException {
		return justificanteMaker.makePdf(messageRecover.getTransmisionDatos(idpeticion, idtransmision), idpeticion);
	}
}
