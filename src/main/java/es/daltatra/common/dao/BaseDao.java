package es.daltatra.common.dao;

import es.daltatra.common.deploy.ScspSchemaExporter;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the DAOs: every DAO works on the SessionFactory that the context's ScspSchemaExporter
 * built in init.
 */
public class BaseDao {

    @Autowired
    private ScspSchemaExporter scspSchemaExporter;

    public SessionFactory getSessionFactory() {
        return scspSchemaExporter.getSessionFactory();
    }

    public void setScspSchemaExporter(ScspSchemaExporter scspSchemaExporter) {
        this.scspSchemaExporter = scspSchemaExporter;
    }
}
