package es.daltatra.example;

import es.daltatra.client.ClienteUnico;
import es.daltatra.common.deploy.ScspSchemaExporter;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.h2.tools.RunScript;

/**
 * Uses the library as an application does: starts it, creates the schema on its own H2 database,
 * loads its configuration rows and asks for petition ids.
 */
public class Example {

	public static final String CERTIFICADO = "EJEMPLO01";

	public static void main(String[] args) throws Exception {
		ClienteUnico cliente = start(System.getProperty("datos.url", "http://localhost:8089/datos"));
		System.out.println("IdPeticion: " + cliente.getIDPeticion(CERTIFICADO));
		System.out.println("IdPeticion: " + cliente.getIDPeticion(CERTIFICADO));
		// The connection pools keep their threads alive, so the example ends the JVM itself.
		System.exit(0);
	}

	/**
	 * Starts the library on the example's database, with the schema and the example's rows, the
	 * service answering at datosUrl.
	 */
	public static ClienteUnico start(String datosUrl) throws Exception {
		if (System.getProperty("db.url") == null) {
			System.setProperty("db.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;MODE=LEGACY");
		}
		ClienteUnico cliente = ClienteUnico.getInstance();
		ScspSchemaExporter exporter = StaticContextSupport.getContextInstance().getBean(ScspSchemaExporter.class);
		List<?> errores = exporter.createSchema(false);
		if (!errores.isEmpty()) {
			throw new IllegalStateException("Error creando el esquema: " + errores);
		}
		try (InputStream in = Example.class.getResourceAsStream("/example-data.sql");
				Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "sa", "")) {
			String sql = IOUtils.toString(in, StandardCharsets.UTF_8).replace("${datos.url}", datosUrl);
			RunScript.execute(connection, new StringReader(sql));
		}
		return cliente;
	}
}
