/*
 * Answers each WSPasswordCallback by looking up the ClavePrivada row named by the callback's
 * identifier, fetching the DAO through StaticContextSupport because nothing is injected here.
 */
package es.daltatra.common.security;

import es.daltatra.common.dao.ClavePrivadaDao;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Gives Rampart the password of a key of the keystore: that of its ClavePrivada row.
 */
public class ClavePrivadaPasswordCallback implements CallbackHandler {

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			// Any other callback type aborts the whole batch, including the callbacks after it.
			if (!(callback instanceof WSPasswordCallback)) {
				throw new UnsupportedCallbackException(callback);
			}
			WSPasswordCallback pc = (WSPasswordCallback) callback;
			ClavePrivada clave = StaticContextSupport.getBean(ClavePrivadaDao.class).select(pc.getIdentifier());
			// An unknown identifier fails with IOException instead of leaving the password unset.
			if (clave == null) {
				throw new IOException("No existe la clave privada " + pc.getIdentifier());
			}
			pc.setPassword(clave.getPassword());
		}
	}
}
