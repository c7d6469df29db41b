package es.daltatra.common.afirma;

import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

/**
 * Client of the @firma validation server. Not finished yet: the @firma work completes it, and
 * until then every call ends in ScspException 0372.
 */
@Component
public class AfirmaClient implements Serializable {

	private static final long serialVersionUID = 1L;

	public Document getResponse(String request) throws ScspException {
		throw ScspException.getScspException("0372", new String[] { "El cliente de @firma aun no esta disponible." });
	}
}
