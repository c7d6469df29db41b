package es.daltatra.example;

import es.daltatra.bean.common.Atributos;
import es.daltatra.bean.common.DatosGenericos;
import es.daltatra.bean.common.Funcionario;
import es.daltatra.bean.common.Peticion;
import es.daltatra.bean.common.Procedimiento;
import es.daltatra.bean.common.Respuesta;
import es.daltatra.bean.common.Solicitante;
import es.daltatra.bean.common.SolicitudTransmision;
import es.daltatra.bean.common.Solicitudes;
import es.daltatra.bean.common.Titular;
import es.daltatra.bean.common.Transmision;
import es.daltatra.bean.common.TransmisionDatos;
import es.daltatra.client.ClienteUnico;
import es.daltatra.common.deploy.ScspSchemaExporter;
import es.daltatra.common.utils.StaticContextSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.h2.tools.RunScript;

/**
 * Uses the library as an application does: starts it, creates the schema on its own H2 database,
 * loads its configuration rows, asks for petition ids, sends a synchronous petition to the data
 * service at datos.url (the stand-in of stubs/ by default), recovers the answer it stored and
 * writes the receipt of its transmission to a file.
 */
public class Example {

	public static final String CERTIFICADO = "EJEMPLO01";

	public static void main(String[] args) throws Exception {
		ClienteUnico cliente = start(System.getProperty("datos.url", "http://localhost:8089/datos"),
				System.getProperty("afirma.url", "http://localhost:8090/afirma"));
		System.out.println("IdPeticion: " + cliente.getIDPeticion(CERTIFICADO));
		System.out.println("IdPeticion: " + cliente.getIDPeticion(CERTIFICADO));

		String idPeticion = cliente.getIDPeticion(CERTIFICADO);
		print("Respuesta", cliente.realizaPeticionSincrona(peticion(idPeticion, 1)));
		Respuesta recuperada = cliente.recuperaRespuesta(idPeticion);
		print("Recuperada de la base de datos", recuperada);
		File pdf = new File("justificante-" + idPeticion + ".pdf");
		try (OutputStream out = new FileOutputStream(pdf)) {
			cliente.generaJustificanteTransmision(recuperada.getTransmisiones().getTransmisionDatos().get(0), idPeticion).writeTo(out);
		}
		System.out.println("Justificante: " + pdf.getAbsolutePath());
		// The connection pools keep their threads alive, so the example ends the JVM itself.
		System.exit(0);
	}

	private static void print(String titulo, Respuesta respuesta) {
		for (TransmisionDatos datos : respuesta.getTransmisiones().getTransmisionDatos()) {
			System.out.println(titulo + " " + respuesta.getAtributos().getIdPeticion() + " estado "
					+ respuesta.getAtributos().getEstado().getCodigoEstado() + ": transmision "
					+ datos.getDatosGenericos().getTransmision().getIdTransmision() + " de "
					+ datos.getDatosGenericos().getTitular().getNombreCompleto());
		}
	}

	/**
	 * A petition of the example's service with the given number of solicitudes, all from the
	 * example's organism and without IdSolicitud.
	 */
	public static Peticion peticion(String idPeticion, int solicitudes) {
		Peticion peticion = new Peticion();
		peticion.setAtributos(new Atributos());
		peticion.getAtributos().setIdPeticion(idPeticion);
		peticion.getAtributos().setCodigoCertificado(CERTIFICADO);
		peticion.getAtributos().setNumElementos(solicitudes);
		peticion.setSolicitudes(new Solicitudes());
		for (int i = 0; i < solicitudes; i++) {
			Solicitante solicitante = new Solicitante();
			solicitante.setIdentificadorSolicitante("Q0000000J");
			solicitante.setNombreSolicitante("Organismo de ejemplo");
			solicitante.setFinalidad("Tramitacion de una ayuda");
			solicitante.setConsentimiento("Si");
			solicitante.setProcedimiento(new Procedimiento());
			solicitante.getProcedimiento().setCodProcedimiento("P001");
			solicitante.getProcedimiento().setNombreProcedimiento("Ayudas");
			solicitante.setFuncionario(new Funcionario());
			solicitante.getFuncionario().setNombreCompletoFuncionario("Ana Lopez Ruiz");
			solicitante.getFuncionario().setNifFuncionario("00000001R");
			Titular titular = new Titular();
			titular.setTipoDocumentacion("NIF");
			titular.setDocumentacion("1234567" + i + "Z");
			titular.setNombreCompleto("Titular de ejemplo " + i);
			SolicitudTransmision solicitud = new SolicitudTransmision();
			solicitud.setDatosGenericos(new DatosGenericos());
			solicitud.getDatosGenericos().setSolicitante(solicitante);
			solicitud.getDatosGenericos().setTitular(titular);
			solicitud.getDatosGenericos().setTransmision(new Transmision());
			solicitud.getDatosGenericos().getTransmision().setCodigoCertificado(CERTIFICADO);
			peticion.getSolicitudes().getSolicitudTransmision().add(solicitud);
		}
		return peticion;
	}

	/**
	 * Starts the library on the example's database, with the schema and the example's rows, the
	 * data service answering at datosUrl and the @firma server at afirmaUrl.
	 */
	public static ClienteUnico start(String datosUrl, String afirmaUrl) throws Exception {
		if (System.getProperty("db.url") == null) {
			System.setProperty("db.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;MODE=LEGACY");
		}
		if (System.getProperty("keystore.file") == null) {
			System.setProperty("keystore.file", "/ejemplo.jks");
			System.setProperty("keystore.password", "ejemplo");
		}
		ClienteUnico cliente = ClienteUnico.getInstance();
		ScspSchemaExporter exporter = StaticContextSupport.getContextInstance().getBean(ScspSchemaExporter.class);
		List<?> errores = exporter.createSchema(false);
		if (!errores.isEmpty()) {
			throw new IllegalStateException("Error creando el esquema: " + errores);
		}
		try (InputStream in = Example.class.getResourceAsStream("/example-data.sql");
				Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "sa", "")) {
			String sql = IOUtils.toString(in, StandardCharsets.UTF_8).replace("${datos.url}", datosUrl)
					.replace("${afirma.url}", afirmaUrl);
			RunScript.execute(connection, new StringReader(sql));
		}
		return cliente;
	}
}
