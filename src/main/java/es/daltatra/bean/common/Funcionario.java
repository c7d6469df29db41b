/*
 * Maps the official's full name and NIF, written in that order inside a Solicitante.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Official who makes a solicitud.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "nombreCompletoFuncionario", "nifFuncionario" })
public class Funcionario implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "NombreCompletoFuncionario")
	private String nombreCompletoFuncionario;

	// The handler finds NifFuncionario and NombreCompletoFuncionario by local name below the
	// solicitud and stores both on the transmission row.
	@XmlElement(name = "NifFuncionario")
	private String nifFuncionario;

	public String getNombreCompletoFuncionario() {
		return nombreCompletoFuncionario;
	}

	public void setNombreCompletoFuncionario(String nombreCompletoFuncionario) {
		this.nombreCompletoFuncionario = nombreCompletoFuncionario;
	}

	public String getNifFuncionario() {
		return nifFuncionario;
	}

	public void setNifFuncionario(String nifFuncionario) {
		this.nifFuncionario = nifFuncionario;
	}
}
