package es.daltatra.common.core;

import es.daltatra.common.dao.BaseDao;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.req.SecuenciaIdPeticion;
import es.daltatra.common.exceptions.ScspException;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

/**
 * Petition ids: the service's prefijoPeticion followed by the next number of that prefix's
 * sequence, zero-padded so that the id fills the 26 characters of idPeticion. The last number of
 * each prefix is kept in SecuenciaIdPeticion, so ids never repeat on one database.
 */
@Component
public class IdGenerator extends BaseDao {

	private static final int ID_LENGTH = 26;

	public synchronized String getIdPeticion(Servicio servicio) throws ScspException {
		String prefijo = StringUtils.defaultString(servicio.getPrefijoPeticion());
		Session session = getSessionFactory().getCurrentSession();
		Transaction tx = session.beginTransaction();
		try {
			SecuenciaIdPeticion secuencia = session.get(SecuenciaIdPeticion.class, prefijo, LockMode.PESSIMISTIC_WRITE);
			long siguiente = 1;
			if (secuencia == null) {
				secuencia = new SecuenciaIdPeticion();
				secuencia.setPrefijo(prefijo);
			} else {
				siguiente = Long.parseLong(secuencia.getSecuencia()) + 1;
			}
			String numero = StringUtils.leftPad(Long.toString(siguiente), ID_LENGTH - prefijo.length(), '0');
			if (prefijo.length() + numero.length() > ID_LENGTH) {
				String[] args = { "Se ha agotado la secuencia de identificadores del prefijo " + prefijo };
				throw ScspException.getScspException("0201", args);
			}
			secuencia.setSecuencia(Long.toString(siguiente));
			secuencia.setFechaGeneracion(new Date());
			session.saveOrUpdate(secuencia);
			tx.commit();
			return prefijo + numero;
		} catch (RuntimeException | ScspException e) {
			tx.rollback();
			throw e;
		}
	}
}
