/*
 * Reads a configuration row by its name, which is the primary key, in a transaction of its own;
 * AfirmaClient uses it to find afirma.url.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.ParametroConfiguracion;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

@Component("parametroConfiguracionDao")
public class ParametroConfiguracionDao extends BaseDao {

    /**
     * Returns null when the parameter is not configured.
     */
    public ParametroConfiguracion select(String nombre) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // Lookup by key gives null for a missing name, and callers such as AfirmaClient turn that
        // into ScspException 0504.
        ParametroConfiguracion param = session.get(ParametroConfiguracion.class, nombre);
        tx.commit();
        return param;
    }
}
