package es.daltatra.common.domain.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Organism that asks an emisor for data, known by its solicitante id. ScspSchemaExporter maps it
 * only for emisor deployments.
 */
@Entity
@Table(name="core_em_organismo")
public class Organismo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(length=16)
	private String idorganismo;

	@Column(length=256)
	private String nombre;

	private Date fechaBaja;

	public String getIdorganismo() {
		return idorganismo;
	}

	public void setIdorganismo(String idorganismo) {
		this.idorganismo = idorganismo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Date getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(Date fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
}
