package es.daltatra.common.security;

import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;

import org.apache.neethi.Policy;
import org.springframework.stereotype.Component;

/**
 * Builds the Rampart policy of a WS-Security call. Not finished yet: the security work completes
 * it, and until then a WS-Security service ends in ScspException 0504.
 */
@Component
public class PolicyBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	public Policy getPolicy(PolicyDynamicConfig config) throws ScspException {
		throw ScspException.getScspException("0504", new String[] { "La seguridad WS-Security aun no esta disponible." });
	}
}
