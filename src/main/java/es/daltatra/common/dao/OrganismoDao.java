/*
 * Finds an Organismo by its identifier inside a transaction opened and committed on the current
 * Hibernate session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.Organismo;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class OrganismoDao extends BaseDao {

    public OrganismoDao() {
        super();
    }

    public Organismo select(String idSolicitante) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(Organismo.class);
        // ilike ignores case and treats % and _ as wildcards, so the id can match several
        // organismos and make uniqueResult throw, while no match gives null.
        c.add(Restrictions.ilike("idorganismo", idSolicitante));

        Organismo organismo = (Organismo) c.uniqueResult();

        tx.commit();

        return organismo;
    }
}
