package es.daltatra;

import es.daltatra.client.ClienteUnico;
import es.daltatra.common.utils.StaticContextSupport;
import es.daltatra.example.Example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The library as the example starts it, once for all tests, and SQL on its database.
 */
public final class TestContext {

	private static ClienteUnico cliente;

	private TestContext() {
	}

	public static synchronized ClienteUnico cliente() throws Exception {
		if (cliente == null) {
			cliente = Example.start("http://localhost:8089/datos");
		}
		return cliente;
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

	public static long count(String url, String table) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", "");
				Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
