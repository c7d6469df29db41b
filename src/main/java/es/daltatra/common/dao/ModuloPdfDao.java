/*
 * Saves ModuloPdf rows and reads them either by name or as a full list, each call within a
 * transaction opened and committed on the current Hibernate session. Only the name lookup rolls
 * its transaction back when the query fails.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.ModuloPdf;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class ModuloPdfDao extends BaseDao {

    public void save(ModuloPdf module) {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        session.saveOrUpdate(module);
        tx.commit();
    }

    /**
     * The name is compared with like, so % or _ in it act as wildcards. Several matches make
     * uniqueResult throw, after the transaction is rolled back.
     */
    public ModuloPdf select(String name) {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(ModuloPdf.class);
        c.add(Restrictions.like("nombre", name));
        ModuloPdf modulo;
        try {
            modulo = (ModuloPdf) c.uniqueResult();
        } catch (RuntimeException e) {
            // Rolling back before rethrowing leaves no open transaction on the current session for
            // the caller's next call.
            tx.rollback();
            throw e;
        }

        tx.commit();
        return modulo;
    }

    public List<ModuloPdf> select() {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(ModuloPdf.class);
        // The full list is sorted by "order" descending, the reverse of the ascending order used
        // for ModuloPdfCesionario lists.
        c.addOrder(Order.desc("order"));
        List<ModuloPdf> modulos = c.list();

        tx.commit();
        return modulos;
    }
}
