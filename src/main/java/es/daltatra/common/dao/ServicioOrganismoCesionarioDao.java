/*
 * Answers whether an organism is authorised for a service at the moment of the call. It filters by
 * service, by organism and by a fechaBaja that is unset or still in the future, in one short
 * transaction.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.req.ServicioOrganismoCesionario;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class ServicioOrganismoCesionarioDao extends BaseDao {

    /**
     * The organism's authorisation in force for the service (fechaBaja unset or later than now),
     * or null.
     */
    @SuppressWarnings("unchecked")
    public ServicioOrganismoCesionario select(Servicio servicio, OrganismoCesionario organismo) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(ServicioOrganismoCesionario.class);
        c.add(Restrictions.eq("servicio", servicio));
        c.add(Restrictions.eq("organismo", organismo));
        // fechaBaja is compared with the clock when the query is built. gt is strict, so a
        // fechaBaja equal to now already counts as withdrawn.
        c.add(Restrictions.or(Restrictions.isNull("fechaBaja"),
                Restrictions.gt("fechaBaja", Calendar.getInstance().getTime())));
        // list is used instead of uniqueResult, so several authorisations in force raise no error.
        // The first one returned is used, and no ordering is set.
        List<ServicioOrganismoCesionario> autorizaciones = c.list();

        tx.commit();
        return autorizaciones.isEmpty() ? null : autorizaciones.get(0);
    }
}
