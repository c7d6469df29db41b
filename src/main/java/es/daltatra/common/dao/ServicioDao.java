package es.daltatra.common.dao;

import es.daltatra.common.domain.core.Servicio;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class ServicioDao extends BaseDao {

    /**
     * Returns null when no service has this id.
     */
    public Servicio select(long id) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        Servicio servicio = session.get(Servicio.class, id);
        tx.commit();
        return servicio;
    }

    /**
     * Looks up by certificate code, which is unique among the services; null when unknown.
     */
    public Servicio select(String codCertificado) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(Servicio.class);
        c.add(Restrictions.eq("codCertificado", codCertificado));
        Servicio servicio = (Servicio) c.uniqueResult();

        tx.commit();
        return servicio;
    }
}
