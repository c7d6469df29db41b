/*
 * Loads and stores PeticionRespuesta rows keyed by idPeticion. Each call runs in its own
 * transaction on the current session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.PeticionRespuesta;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

@Component
public class PeticionRespuestaDao extends BaseDao {

    /**
     * Returns null when no petition has this id.
     */
    public PeticionRespuesta select(String idPeticion) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // session.get gives null rather than throwing when the id is absent.
        PeticionRespuesta peticion = session.get(PeticionRespuesta.class, idPeticion);
        tx.commit();
        return peticion;
    }

    public void save(PeticionRespuesta peticion) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // saveOrUpdate inserts a new petition or updates a stored one, and the commit below writes
        // the change.
        session.saveOrUpdate(peticion);
        tx.commit();
    }
}
