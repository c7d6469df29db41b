/*
 * Maps the procedure's code and name, in that order, for the Procedimiento element of a
 * Solicitante.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Administrative procedure a solicitud is made for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "codProcedimiento", "nombreProcedimiento" })
public class Procedimiento implements Serializable {

	private static final long serialVersionUID = 1L;

	// The store-message handler stores neither field of this block on the transmission row; the
	// values are kept only inside the stored message text.
	@XmlElement(name = "CodProcedimiento")
	private String codProcedimiento;

	@XmlElement(name = "NombreProcedimiento")
	private String nombreProcedimiento;

	public String getCodProcedimiento() {
		return codProcedimiento;
	}

	public void setCodProcedimiento(String codProcedimiento) {
		this.codProcedimiento = codProcedimiento;
	}

	public String getNombreProcedimiento() {
		return nombreProcedimiento;
	}

	public void setNombreProcedimiento(String nombreProcedimiento) {
		this.nombreProcedimiento = nombreProcedimiento;
	}
}
