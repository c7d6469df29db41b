/*
 * Looks up, saves, lists and counts OrganismoCesionario rows. The CIF lookup, the list and the
 * count share one definition of an active organismo: bloqueado is false and fechaBaja is either
 * unset or later than the current time. The lookup by id skips that check and returns blocked or
 * withdrawn rows too. Each method begins a transaction on the current Hibernate session and
 * commits it before building its result.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.OrganismoCesionario;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class OrganismoCesionarioDao extends BaseDao {

    public OrganismoCesionarioDao() {
        super();
    }

    public OrganismoCesionario select(long id) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(OrganismoCesionario.class);
        c.add(Restrictions.eq("id", id));

        // Any organismo with this id is returned, whatever its blocked or withdrawal state, and
        // null when none exists.
        OrganismoCesionario org = (OrganismoCesionario) c.uniqueResult();

        tx.commit();

        return org;
    }

    public OrganismoCesionario select(String cif) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(OrganismoCesionario.class);
        // ilike compares the CIF ignoring case, so "b12345678" and "B12345678" find the same
        // organismo.
        c.add(Restrictions.ilike("cif", cif));
        c.add(Restrictions.eq("bloqueado", false));

        // With fechaBaja null or in the future the organismo still counts as active, while one
        // withdrawn yesterday is left out.
        Criterion fechaBajaNull = Restrictions.isNull("fechaBaja");
        Criterion fechaBajaPosterior = Restrictions.gt("fechaBaja", Calendar
                .getInstance().getTime());
        LogicalExpression orExp = Restrictions.or(fechaBajaPosterior,
                fechaBajaNull);
        c.add(orExp);

        // Fetching a list instead of calling uniqueResult keeps several active organismos with the
        // same CIF from raising an error.
        List<OrganismoCesionario> orgs = c.list();

        tx.commit();

        // An empty result gives null. With several matches the first row is returned, and since no
        // ordering is set, which one comes first is left to the database.
        OrganismoCesionario org = orgs == null || orgs.size() <= 0 ? null
                : orgs.get(0);

        return org;
    }

    public void save(OrganismoCesionario org) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        session.saveOrUpdate(org);

        tx.commit();
    }

    public List<OrganismoCesionario> getAll() {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(OrganismoCesionario.class);
        c.add(Restrictions.eq("bloqueado", false));
        Criterion fechaBajaNull = Restrictions.isNull("fechaBaja");
        Criterion fechaBajaPosterior = Restrictions.gt("fechaBaja", Calendar
                .getInstance().getTime());
        LogicalExpression orExp = Restrictions.or(fechaBajaPosterior,
                fechaBajaNull);
        c.add(orExp);

        // Returns an empty list, not null, when no organismo is active.
        List<OrganismoCesionario> orgs = c.list();

        tx.commit();

        return orgs;
    }

    public long countActivos() {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(OrganismoCesionario.class);
        c.add(Restrictions.eq("bloqueado", false));
        Criterion fechaBajaNull = Restrictions.isNull("fechaBaja");
        Criterion fechaBajaPosterior = Restrictions.gt("fechaBaja", Calendar
                .getInstance().getTime());
        LogicalExpression orExp = Restrictions.or(fechaBajaPosterior,
                fechaBajaNull);
        c.add(orExp);

        // rowCount makes the query return a single Long with the number of active organismos,
        // which is unboxed to long, and zero matches give 0.
        long num = (Long) c.setProjection(Projections.rowCount())
                .uniqueResult();

        tx.commit();

        return num;
    }

}
