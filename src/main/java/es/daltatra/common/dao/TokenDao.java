/*
 * Reads and stores Token rows, each of which is the message of one type kept for one petition.
 * Every call begins and commits its own transaction on the current session.
 */
package es.daltatra.common.dao;

import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.TipoMensaje;
import es.daltatra.common.domain.core.Token;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class TokenDao extends BaseDao {

    /**
     * The message of this type stored for the petition, or null.
     */
    public Token select(TipoMensaje tipoMensaje, PeticionRespuesta peticion) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();

        Criteria c = session.createCriteria(Token.class);
        c.add(Restrictions.eq("tipoMensaje", tipoMensaje));
        c.add(Restrictions.eq("peticion", peticion));
        // uniqueResult expects at most one token per petition and type; if two are stored,
        // Hibernate throws instead of picking one.
        Token token = (Token) c.uniqueResult();

        tx.commit();
        return token;
    }

    public void save(Token token) {
        Session session = getSessionFactory().getCurrentSession();
        Transaction tx = session.beginTransaction();
        // saveOrUpdate inserts a new token or updates a stored one, and the commit writes it.
        session.saveOrUpdate(token);
        tx.commit();
    }
}
