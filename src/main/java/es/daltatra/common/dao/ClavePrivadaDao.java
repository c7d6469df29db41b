/*
 * Reads ClavePrivada rows by keystore alias or by organism. Each lookup begins and commits its own
 * transaction on the session bound to the current context.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.OrganismoCesionario;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class ClavePrivadaDao extends BaseDao {

    /**
     * The key stored under this keystore alias, or null.
     */
    public ClavePrivada select(String alias) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        // uniqueResult throws if two rows share the alias, so the alias must be unique for this
        // lookup to succeed.
        Criteria c = session.createCriteria(ClavePrivada.class);
        c.add(Restrictions.eq("alias", alias));
        ClavePrivada clave = (ClavePrivada) c.uniqueResult();

        tx.commit();
        return clave;
    }

    /**
     * The organism's key marked for transport (SSL) authentication, or null; with several, the
     * first.
     */
    @SuppressWarnings("unchecked")
    public ClavePrivada selectInteroperabilidad(OrganismoCesionario organismo) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(ClavePrivada.class);
        c.add(Restrictions.eq("organismo", organismo));
        // Only keys flagged interoperabilidad qualify. No ordering is set, so with several keys,
        // "first" is whichever the database returns first.
        c.add(Restrictions.eq("interoperabilidad", true));
        List<ClavePrivada> claves = c.list();

        tx.commit();
        // An empty list gives null rather than an exception.
        return claves.isEmpty() ? null : claves.get(0);
    }
}
