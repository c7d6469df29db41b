/*
 * Looks up an AutoridadCertificacion by its code and writes changes back, each call wrapped in its
 * own transaction on the current Hibernate session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.emi.AutoridadCertificacion;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class AutorizacionCertificacionDao extends BaseDao {

    public AutorizacionCertificacionDao() {
        super();
    }

    public AutoridadCertificacion select(String codca) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(AutoridadCertificacion.class);
        // like treats % and _ in codca as wildcards, so a code such as "A%" could match several
        // rows and make uniqueResult throw.
        c.add(Restrictions.like("codca", codca));

        AutoridadCertificacion autoridadCertificacion = (AutoridadCertificacion) c.uniqueResult();

        tx.commit();

       return autoridadCertificacion;
    }

    public void save(AutoridadCertificacion value) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // update, unlike the saveOrUpdate used by the other DAOs, reattaches an entity that is
        // expected to exist already and does not insert a new row.
        session.update(value);
        tx.commit();
    }
}
