package es.daltatra;

import es.daltatra.client.ClienteUnico;
import es.daltatra.common.utils.StaticContextSupport;
import es.daltatra.example.Example;
import es.daltatra.stubs.AfirmaStub;
import es.daltatra.stubs.DatosServiceStub;

import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The library as the example starts it, once for all tests, against the stand-ins of the data
 * service and of @firma started in-process, and SQL on its database.
 */
public final class TestContext {

	/** The certificate codes that the stand-in data service serves. */
	public static final String[] SERVIDOS = { Example.CERTIFICADO, "PROXY01", "SEGURO01", "CIFRADO01", "SSL01" };

	/** Asynchronous petitions of the stand-in are ready after this long. */
	public static final long RETARDO = 1500;

	private static ClienteUnico cliente;

	private TestContext() {
	}

	public static synchronized ClienteUnico cliente() throws Exception {
		if (cliente == null) {
			DatosServiceStub stub = new DatosServiceStub(new HashSet<String>(Arrays.asList(SERVIDOS)), RETARDO);
			stub.seguridad(almacen(), "emisor", "emisor".toCharArray(), "requirente");
			cliente = Example.start(stub.start(0), new AfirmaStub().start(0));
		}
		return cliente;
	}

	/**
	 * The example's keystore: the keys of the requirente (requirente), the emisor (emisor) and an
	 * organism the stand-in does not trust (intruso).
	 */
	public static KeyStore almacen() throws Exception {
		KeyStore almacen = KeyStore.getInstance("JKS");
		try (InputStream in = TestContext.class.getResourceAsStream("/ejemplo.jks")) {
			almacen.load(in, "ejemplo".toCharArray());
		}
		return almacen;
	}

	public static <T> T bean(Class<T> type) throws Exception {
		cliente();
		return StaticContextSupport.getContextInstance().getBean(type);
	}

	public static void sql(String... statements) throws Exception {
		cliente();
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), "sa", "");
				Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/**
	 * A copy of the example's service under another certificate code and prefix, answering at url.
	 */
	public static void servicio(String codigo, String url) throws Exception {
		sql("INSERT INTO core_servicio (codCertificado, emisor, urlSincrona, urlAsincrona, actionSincrona, "
				+ "actionAsincrona, actionSolicitud, versionEsquema, tipoSeguridad, prefijoPeticion, esquemas, "
				+ "numeroMaximoReenvios, maxSolicitudesPeticion, fechaAlta, caducidad, timeout) SELECT '" + codigo
				+ "', emisor, '" + url + "', '" + url + "', actionSincrona, actionAsincrona, actionSolicitud, versionEsquema, "
				+ "tipoSeguridad, '" + codigo.substring(0, 5) + "', esquemas, 1, 1, fechaAlta, 0, 5 FROM core_servicio "
				+ "WHERE codCertificado = '" + Example.CERTIFICADO + "'");
	}

	/**
	 * The URL of a port of this machine where nothing listens.
	 */
	public static String urlCerrada() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://localhost:" + socket.getLocalPort() + "/datos";
		}
	}

	public static long count(String url, String table) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", "");
				Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
