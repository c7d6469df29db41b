/*
 * Reads a TipoMensaje by its integer key in a transaction of its own on the current session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.TipoMensaje;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

@Component
public class TipoMensajeDao extends BaseDao {

    /**
     * Returns null for a type that import.sql did not load.
     */
    public TipoMensaje select(int tipo) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // session.get gives null for a key with no row, which is what the method returns.
        TipoMensaje tipoMensaje = session.get(TipoMensaje.class, tipo);
        tx.commit();
        return tipoMensaje;
    }
}
