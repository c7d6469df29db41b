/*
 * Stores and finds AutorizacionCertificado rows that tie a Servicio to an Organismo, and in one
 * lookup also to an Aplicacion. Each method runs inside its own transaction on the current session
 * and commits before returning. The service-and-CIF lookup matches the organismo identifier by
 * pattern and applies no date filter. The three-entity lookup matches by entity equality and keeps
 * only authorisations whose fechaBaja is unset or still in the future.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.Organismo;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.emi.Aplicacion;
import es.daltatra.common.domain.emi.AutorizacionCertificado;

import java.util.Calendar;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class AutorizacionPeticionDao extends BaseDao {

    public AutorizacionPeticionDao() {
        super();
    }

    public void save(AutorizacionCertificado clave) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        session.saveOrUpdate(clave);
        tx.commit();
    }

    public AutorizacionCertificado select(Servicio servicio, String cif) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(AutorizacionCertificado.class);
        c.add(Restrictions.eq("servicio", servicio));
        // The cif is compared with like against the linked organismo's idorganismo, so wildcard
        // characters in it widen the match.
        c.add(Restrictions.like("organismo.idorganismo", cif));
        // More than one matching authorisation makes uniqueResult throw, and none gives null.
        AutorizacionCertificado aut = (AutorizacionCertificado) c
                .uniqueResult();

        tx.commit();

        return aut;
    }

    public AutorizacionCertificado select(Servicio servicio,
                                          Aplicacion aplicacion, Organismo organismo) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        Criteria c = session.createCriteria(AutorizacionCertificado.class);
        c.add(Restrictions.eq("servicio", servicio));
        c.add(Restrictions.eq("aplicacion", aplicacion));
        c.add(Restrictions.eq("organismo", organismo));

        // Excludes authorisations withdrawn before now: a row passes only when fechaBaja is null
        // or after the current time.
        Criterion fechaBajaNull = Restrictions.isNull("fechaBaja");
        Criterion fechaBajaPosterior = Restrictions.gt("fechaBaja", Calendar
                .getInstance().getTime());
        LogicalExpression orExp = Restrictions.or(fechaBajaPosterior,
                fechaBajaNull);
        c.add(orExp);
        AutorizacionCertificado aut = (AutorizacionCertificado) c
                .uniqueResult();

        tx.commit();

        return aut;
    }
}
