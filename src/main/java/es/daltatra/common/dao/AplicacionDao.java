/*
 * Reads and writes Aplicacion entities through Hibernate Criteria. Each public method opens a
 * transaction on the current session, runs one query or save, and commits before it returns. The
 * serial-number lookup joins to the certification authority and adds an "active" date filter,
 * which the id lookup does not apply.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.emi.Aplicacion;

import java.util.Calendar;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class AplicacionDao extends BaseDao {

    public AplicacionDao() {
        super();
    }

    public Aplicacion select(int idaplicacion) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(Aplicacion.class);
        c.add(Restrictions.eq("idAplicacion", idaplicacion));

        Aplicacion app = (Aplicacion) c.uniqueResult();

        tx.commit();

        return app;
    }

    public Aplicacion select(String serialNumber, String ca) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(Aplicacion.class);

        // Aliasing codca as "ca" lets the next restriction reach the authority's own codca column.
        // ilike ignores case there, while the serial number is matched with plain like.
        c.createAlias("codca", "ca");
        c.add(Restrictions.ilike("ca.codca", ca));
        c.add(Restrictions.like("numeroSerie", serialNumber));

        // An application counts as active when fechaBaja is null or later than now, so a fechaBaja
        // of yesterday excludes it and one of tomorrow keeps it.
        Criterion fechaBajaNull = Restrictions.isNull("fechaBaja");
        Criterion fechaBajaPosterior = Restrictions.gt("fechaBaja", Calendar
                .getInstance().getTime());
        LogicalExpression orExp = Restrictions.or(fechaBajaPosterior,
                fechaBajaNull);
        c.add(orExp);

        // uniqueResult gives null when nothing matches and throws if more than one active row
        // matches.
        Aplicacion app = (Aplicacion) c.uniqueResult();

        tx.commit();

        return app;
    }

    public void save(Aplicacion aplicacion) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        session.saveOrUpdate(aplicacion);
        tx.commit();
    }
}
