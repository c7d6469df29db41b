/*
 * Manages ModuloPdfCesionario rows, which link a ModuloPdf, an OrganismoCesionario and a Servicio.
 * Lookups either fetch the single link for one triple, list the active links of one organismo and
 * service, or list every link. Both lists are sorted by the "order" property ascending. Each
 * method opens a transaction on the current session and commits it before returning results.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.ModuloPdf;
import es.daltatra.common.domain.core.ModuloPdfCesionario;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class ModuloPdfCesionarioDao extends BaseDao {

    public void save(ModuloPdfCesionario module) {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        session.saveOrUpdate(module);
        tx.commit();
    }

    public ModuloPdfCesionario select(ModuloPdf modulo, OrganismoCesionario organismo, Servicio servicio) {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(ModuloPdfCesionario.class);
        c.add(Restrictions.eq("modulo", modulo));
        c.add(Restrictions.eq("organismo", organismo));
        c.add(Restrictions.eq("servicio", servicio));
        // A triple is expected to have at most one row: none gives null and more than one makes
        // uniqueResult throw.
        ModuloPdfCesionario modulocesionario = (ModuloPdfCesionario) c.uniqueResult();

        tx.commit();
        return modulocesionario;
    }

    public List<ModuloPdfCesionario> select(OrganismoCesionario organismo,
                                            Servicio servicio) {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(ModuloPdfCesionario.class);
        c.add(Restrictions.eq("organismo", organismo));
        c.add(Restrictions.eq("servicio", servicio));
        // Only rows whose activo equals 1 are kept, so inactive modules of the organismo never
        // appear in this list, and an empty list is returned when none match.
        c.add(Restrictions.eq("activo", 1));
        c.addOrder(Order.asc("order"));
        List<ModuloPdfCesionario> modulos = c.list();

        tx.commit();
        return modulos;
    }

    public List<ModuloPdfCesionario> select() {
        Session session = this.getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        // Unlike the filtered list, no activo check is applied here, so inactive links are
        // included.
        Criteria c = session.createCriteria(ModuloPdfCesionario.class);
        c.addOrder(Order.asc("order"));
        List<ModuloPdfCesionario> list = c.list();

        tx.commit();
        return list;
    }
}
