/*
 * Builds Hibernate metadata and session factories from either a JNDI datasource name or a driver,
 * URL and credentials, and uses them to create the database schema, test a connection or hold a
 * session factory. createSchema and init both go through buidMetadata, which registers one set of
 * annotated entities for the emisor side, another for the other side, and a shared set for both.
 * createSchema reads the connection settings from the instance fields filled by the setters, while
 * init and testSchema take them as arguments. testSchema builds a throwaway factory through
 * initSessionFactory, which registers no entity classes. init keeps its factory in the
 * sessionFactory field that getSessionFactory returns.
 */
package es.daltatra.common.deploy;

import es.daltatra.common.domain.core.CacheCertificado;
import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.ClavePublica;
import es.daltatra.common.domain.core.CodigoError;
import es.daltatra.common.domain.core.EmisorCertificado;
import es.daltatra.common.domain.core.EstadoPeticion;
import es.daltatra.common.domain.core.Modulo;
import es.daltatra.common.domain.core.ModuloConfiguracion;
import es.daltatra.common.domain.core.ModuloPdf;
import es.daltatra.common.domain.core.ModuloPdfCesionario;
import es.daltatra.common.domain.core.Organismo;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.ParametroConfiguracion;
import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.Servicio;
import es.daltatra.common.domain.core.TipoMensaje;
import es.daltatra.common.domain.core.Token;
import es.daltatra.common.domain.core.Transmision;
import es.daltatra.common.domain.emi.Aplicacion;
import es.daltatra.common.domain.emi.AutoridadCertificacion;
import es.daltatra.common.domain.emi.AutorizacionCertificado;
import es.daltatra.common.domain.emi.CodigoErrorSecundario;
import es.daltatra.common.domain.emi.EmisorBackOffice;
import es.daltatra.common.domain.emi.SecuenciaIdTransmision;
import es.daltatra.common.domain.req.SecuenciaIdPeticion;
import es.daltatra.common.domain.req.ServicioOrganismoCesionario;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.tool.hbm2ddl.SchemaExport;

public class ScspSchemaExporter implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * createSchema passes HBM2DDD_CREATE as hibernate.hbm2ddl.auto, and init passes HBM2DDD_AUTO.
	 */
	public static final String HBM2DDD_CREATE = "create";
	public static final String HBM2DDD_AUTO = "auto";	
	/**
	 * Both buidMetadata and initSessionFactory apply these session-context and transaction-factory
	 * settings to every registry they build.
	 */
	public static final String CURRENT_SESSION_CONTEXT_PROP="hibernate.current_session_context_class";
	public static final String CURRENT_SESSION_CONTEXT_VALUE="thread";
	public static final String CURRENT_TRANSACTION_PROP="hibernate.transaction.factory_class";
	public static final String CURRENT_TRANSACTION_VALUE="org.hibernate.transaction.JDBCTransactionFactory";
	
	private static final Log LOG=LogFactory.getLog(ScspSchemaExporter.class);
	
	/**
	 * Only createSchema reads these connection fields; init and testSchema ignore them and use
	 * their own arguments.
	 */
	private String driver;
	private String url;
	private String username;
	private String password;
	private String dialect;
	private String jndi;	

	/**
	 * createSchema and init pass showSql on as hibernate.show_sql.
	 */
	private boolean showSql=false;

	/**
	 * This stays null until init or setSessionFactory is called.
	 */
	private SessionFactory sessionFactory;
	
	public void setUsername(String username) {
		this.username=username;
	}
	
	public void setDriver(String driver) {
		this.driver=driver;
	}
	
	public void setUrl(String url) {
		this.url=url;
	}
	
	public void setPassword(String password) {
		this.password=password;
	}
	
	public void setDialect(String dialect) {
		this.dialect=dialect;
	}
	
	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	/**
	 * The return value mixes element types: on success it is the export's exception list, which is
	 * empty when nothing failed, and on a thrown error it is a one-element list holding the
	 * message string.
	 */
	public List<?> createSchema(boolean esEmisor) {
		try {
			LOG.debug("Creating schema ..");
			SchemaExport export=new SchemaExport(buidMetadata(dialect,driver,password,username,url,jndi,esEmisor,HBM2DDD_CREATE,showSql));
			// Halting on error makes the first failing DDL statement throw, so control jumps to
			// the catch below instead of the export carrying on.
			export.setHaltOnError(true);
			// With these flags the export writes no script, runs against the database and executes
			// only the create statements, not the drops.
			export.execute(false,true,false,true);
			return export.getExceptions();
		}
		catch (Exception ex) {
			String msg="Error al crear el esquema. "+ ex.getMessage();
			LOG.error(msg,ex);
			return Arrays.asList(msg);
		}
	}
	
	/**
	 * The connection settings come from the arguments, not the fields, but showSql still comes
	 * from the field. Each call builds a new factory and stores it in sessionFactory.
	 */
	public void init (String dialect,String driver,String password,String user,String url,String jndi, boolean esEmisor) {		
		LOG.debug("Inicializando las propiedades de hibernate");
		MetadataImplementor meta= buidMetadata(dialect, driver,password, user,url,jndi, esEmisor,HBM2DDD_AUTO,showSql);
		sessionFactory=meta.getSessionFactoryBuilder().build();
	}
	
	/**
	 * This returns true only if a session opens and an empty transaction commits. Any exception is
	 * logged at debug level and gives false. The finally block closes the session and the factory
	 * on both paths, and it still runs after the early return false.
	 */
	public boolean testSchema(String dialect, String driver, String password, String user, String url, String jndi) {
		LOG.debug("testeando schema...");
		Session ses=null;
		SessionFactory factory=null;
		try {
			// The factory built here maps no entities, so the check covers connectivity and the
			// commit, not whether any table exists.
			factory=initSessionFactory(dialect, driver,password, user,url,jndi);
			ses=factory.openSession();
			Transaction t=ses.beginTransaction();
			t.commit();			
			LOG.debug("test..OK");
		}
		catch (Exception e) {
			LOG.debug("test .. error!",e);
			return false;
		}
		finally {
			if (ses!=null) {
				ses.close();
			}
			if (factory!=null) {
				factory.close();
			}
		}
		return true;
	}
	
	/**
	 * This builds a registry with the same connection, dialect, context and transaction settings
	 * as buidMetadata, but with no hbm2ddl, show_sql or annotated classes. The caller owns the
	 * returned factory and must close it, as testSchema does.
	 */
	public SessionFactory initSessionFactory(String dialect,String driver, String password, String user, String url, String jndi) {
		StandardServiceRegistryBuilder ssrb=new StandardServiceRegistryBuilder();
		
		// A non-empty jndi name wins: only the datasource is set and the driver, URL, user and
		// password are ignored. A null or empty jndi falls back to the four direct connection
		// settings.
		if (jndi!=null && !jndi.isEmpty()) {
			ssrb.applySetting("hibernate.connection.datasource",jndi);
		}
		else {
			ssrb.applySetting("hibernate.connection.driver_class",driver);
			ssrb.applySetting("hibernate.connection.url",url);
			ssrb.applySetting("hibernate.connection.username",user);
			ssrb.applySetting("hibernate.connection.password",password);
		}
		
		ssrb.applySetting("hibernate.dialect",dialect);
		ssrb.applySetting(CURRENT_SESSION_CONTEXT_PROP,CURRENT_SESSION_CONTEXT_VALUE);
		ssrb.applySetting(CURRENT_TRANSACTION_PROP,CURRENT_TRANSACTION_VALUE);			
		MetadataSources metadata=new MetadataSources(ssrb.build());
		return metadata.buildMetadata().buildSessionFactory();
	}
	
	
	/**
	 * The hbm2ddd_auto argument goes straight into hibernate.hbm2ddl.auto. The result is cast to
	 * MetadataImplementor because the SchemaExport constructor in createSchema takes that type.
	 */
	public MetadataImplementor buidMetadata(String dialect, String driver, String password, String user, String url, String jndi, boolean isEmisor, String hbm2ddd_auto,boolean showSql) {
		
		StandardServiceRegistryBuilder ssrb=new StandardServiceRegistryBuilder();
		
		if (jndi!=null &&!jndi.isEmpty()) {
			ssrb.applySetting("hibernate.connection.datasource",jndi);
		}
		else {
			ssrb.applySetting("hibernate.connection.driver_class",driver);
			ssrb.applySetting("hibernate.connection.url",url);
			ssrb.applySetting("hibernate.connection.username",user);
			ssrb.applySetting("hibernate.connection.password",password);
		}
		
		ssrb.applySetting("hibernate.dialect",dialect);
		ssrb.applySetting(CURRENT_SESSION_CONTEXT_PROP,CURRENT_SESSION_CONTEXT_VALUE);
		ssrb.applySetting(CURRENT_TRANSACTION_PROP,CURRENT_TRANSACTION_VALUE);
		ssrb.applySetting("hibernate.hbm2ddl.auto",hbm2ddd_auto);
		// applySetting takes an Object, so the boolean is boxed and stored as it is, not as a
		// string.
		ssrb.applySetting("hibernate.show_sql",showSql);
		
		MetadataSources metadata=new MetadataSources(ssrb.build());
		// Emisor and requirente get their own entities; the rest are shared
		if (isEmisor) {
			// Seven entities are emisor-only, four are for the other side and fifteen are shared.
			// Any entity whose associations point to another entity needs that target registered
			// in the same mode. For example, ModuloPdfCesionario refers to ModuloPdf, Servicio and
			// OrganismoCesionario, and all three are present in the non-emisor branch or the
			// shared list.
			metadata.addAnnotatedClass(Aplicacion.class);
			metadata.addAnnotatedClass(EmisorBackOffice.class);
			metadata.addAnnotatedClass(AutoridadCertificacion.class);
			metadata.addAnnotatedClass(AutorizacionCertificado.class);
			metadata.addAnnotatedClass(Organismo.class);
			metadata.addAnnotatedClass(CodigoErrorSecundario.class);
			metadata.addAnnotatedClass(SecuenciaIdTransmision.class);
		}
		else {
			metadata.addAnnotatedClass(SecuenciaIdPeticion.class);
			metadata.addAnnotatedClass(ServicioOrganismoCesionario.class);
			metadata.addAnnotatedClass(ModuloPdf.class);
			metadata.addAnnotatedClass(ModuloPdfCesionario.class);
		}
		metadata.addAnnotatedClass(OrganismoCesionario.class);
		metadata.addAnnotatedClass(EstadoPeticion.class);
		metadata.addAnnotatedClass(CacheCertificado.class);
		metadata.addAnnotatedClass(CodigoError.class);
		metadata.addAnnotatedClass(ClavePrivada.class);
		metadata.addAnnotatedClass(ClavePublica.class);
		metadata.addAnnotatedClass(EmisorCertificado.class);
		metadata.addAnnotatedClass(Modulo.class);
		metadata.addAnnotatedClass(ModuloConfiguracion.class);
		metadata.addAnnotatedClass(Transmision.class);
		metadata.addAnnotatedClass(ParametroConfiguracion.class);
		metadata.addAnnotatedClass(PeticionRespuesta.class);
		metadata.addAnnotatedClass(TipoMensaje.class);
		metadata.addAnnotatedClass(Servicio.class);
		metadata.addAnnotatedClass(Token.class);
		return (MetadataImplementor)metadata.buildMetadata();
	}

	/**
	 * This returns null until init or setSessionFactory has run.
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public boolean isShowSql() {
		return showSql;
	}

	public void setShowSql(boolean showSql) {
		this.showSql = showSql;
	}
	
}
