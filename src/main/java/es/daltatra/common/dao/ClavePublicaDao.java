/*
 * Loads a ClavePublica by its generated primary key inside a short transaction on the current
 * session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.ClavePublica;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

@Component
public class ClavePublicaDao extends BaseDao {

    /**
     * Returns null when no key has this id.
     */
    public ClavePublica selectById(long id) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // session.get gives null for an absent id instead of throwing, and selectById passes that
        // null on.
        ClavePublica clave = session.get(ClavePublica.class, id);
        tx.commit();
        return clave;
    }
}
