/*
 * Lists and stores the Transmision rows of a petition, each call in its own transaction on the
 * current session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Transmision;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class TransmisionDao extends BaseDao {

    /**
     * The petition's transmissions in idSolicitud order; empty when it has none.
     */
    @SuppressWarnings("unchecked")
    public List<Transmision> select(PeticionRespuesta peticion) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(Transmision.class);
        c.add(Restrictions.eq("peticion", peticion));
        // Ascending idSolicitud gives a stable order for a petition's transmissions; without it
        // the database order would be unspecified.
        c.addOrder(Order.asc("idSolicitud"));
        List<Transmision> transmisiones = c.list();

        tx.commit();
        // The list may be empty but is not null, so callers can iterate it without a check.
        return transmisiones;
    }

    public void save(Transmision transmision) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // saveOrUpdate inserts a new transmission or updates a stored one, and the commit writes
        // it.
        session.saveOrUpdate(transmision);
        tx.commit();
    }
}
