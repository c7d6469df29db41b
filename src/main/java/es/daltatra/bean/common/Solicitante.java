/*
 * Maps who makes a solicitud: the organism's id and name, the processing unit, procedure, purpose,
 * consent, official and case id, written in the order propOrder lists.
 */
package es.daltatra.bean.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Organism, procedure and official behind a solicitud.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "identificadorSolicitante", "nombreSolicitante", "unidadTramitadora", "procedimiento", "finalidad", "consentimiento", "funcionario", "idExpediente" })
public class Solicitante implements Serializable {

	private static final long serialVersionUID = 1L;

	// Stored on the transmission row as the solicitante id. Like every value the handler reads, it
	// is found by its local name in the subtree below the solicitud.
	@XmlElement(name = "IdentificadorSolicitante")
	private String identificadorSolicitante;

	@XmlElement(name = "NombreSolicitante")
	private String nombreSolicitante;

	// Mapped and sent, but the handler does not store UnidadTramitadora on the transmission row.
	@XmlElement(name = "UnidadTramitadora")
	private String unidadTramitadora;

	@XmlElement(name = "Procedimiento")
	private Procedimiento procedimiento;

	// Stored unchanged as the transmission's purpose; the example sends a fixed text here.
	@XmlElement(name = "Finalidad")
	private String finalidad;

	// A free string that the handler stores unchanged; the example sends Si.
	@XmlElement(name = "Consentimiento")
	private String consentimiento;

	@XmlElement(name = "Funcionario")
	private Funcionario funcionario;

	// Stored as the transmission's expediente. When the handler finds no IdExpediente element, it
	// stores null.
	@XmlElement(name = "IdExpediente")
	private String idExpediente;

	public String getIdentificadorSolicitante() {
		return identificadorSolicitante;
	}

	public void setIdentificadorSolicitante(String identificadorSolicitante) {
		this.identificadorSolicitante = identificadorSolicitante;
	}

	public String getNombreSolicitante() {
		return nombreSolicitante;
	}

	public void setNombreSolicitante(String nombreSolicitante) {
		this.nombreSolicitante = nombreSolicitante;
	}

	public String getUnidadTramitadora() {
		return unidadTramitadora;
	}

	public void setUnidadTramitadora(String unidadTramitadora) {
		this.unidadTramitadora = unidadTramitadora;
	}

	public Procedimiento getProcedimiento() {
		return procedimiento;
	}

	public void setProcedimiento(Procedimiento procedimiento) {
		this.procedimiento = procedimiento;
	}

	public String getFinalidad() {
		return finalidad;
	}

	public void setFinalidad(String finalidad) {
		this.finalidad = finalidad;
	}

	public String getConsentimiento() {
		return consentimiento;
	}

	public void setConsentimiento(String consentimiento) {
		this.consentimiento = consentimiento;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public String getIdExpediente() {
		return idExpediente;
	}

	public void setIdExpediente(String idExpediente) {
		this.idExpediente = idExpediente;
	}
}
