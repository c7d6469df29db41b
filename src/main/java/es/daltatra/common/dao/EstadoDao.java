/*
 * Finds an EstadoPeticion by its numeric codigo and saves one back, each call opening and
 * committing its own transaction on the current Hibernate session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.EstadoPeticion;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class EstadoDao extends BaseDao {

    public EstadoDao() {
        super();
    }

    public EstadoPeticion select(int codigo) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(EstadoPeticion.class);
        c.add(Restrictions.eq("codigo", codigo));
        // Returns null when no state has this codigo, and a duplicate codigo makes uniqueResult
        // throw.
        EstadoPeticion estado = (EstadoPeticion) c.uniqueResult();

        tx.commit();

        return estado;
    }

    public void save(EstadoPeticion estado) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // saveOrUpdate inserts a new state or updates an existing one, depending on whether
        // Hibernate sees it as already persisted.
        session.saveOrUpdate(estado);
        tx.commit();
    }
}
