/*
 * Maps the person the data is about: document type and number, full name and the separate name
 * parts, in propOrder order.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Person or entity the data is about.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "tipoDocumentacion", "documentacion", "nombreCompleto", "nombre", "apellido1", "apellido2" })
public class Titular implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "TipoDocumentacion")
	private String tipoDocumentacion;

	// The handler stores this value and TipoDocumentacion on the transmission row. The example
	// builds "1234567" + i + "Z", giving 12345670Z for its first solicitud.
	@XmlElement(name = "Documentacion")
	private String documentacion;

	// Stored as the titular's name. Nombre, Apellido1 and Apellido2 are not stored on the
	// transmission row.
	@XmlElement(name = "NombreCompleto")
	private String nombreCompleto;

	@XmlElement(name = "Nombre")
	private String nombre;

	@XmlElement(name = "Apellido1")
	private String apellido1;

	@XmlElement(name = "Apellido2")
	private String apellido2;

	public String getTipoDocumentacion() {
		return tipoDocumentacion;
	}

	public void setTipoDocumentacion(String tipoDocumentacion) {
		this.tipoDocumentacion = tipoDocumentacion;
	}

	public String getDocumentacion() {
		return documentacion;
	}

	public void setDocumentacion(String documentacion) {
		this.documentacion = documentacion;
	}

	public String getNombreCompleto() {
		return nombreCompleto;
	}

	public void setNombreCompleto(String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido1() {
		return apellido1;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}
}
