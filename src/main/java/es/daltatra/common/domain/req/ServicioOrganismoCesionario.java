/*
 * Persistent link between a Servicio and an OrganismoCesionario, with a generated numeric id, an
 * optional ClavePrivada, and start and end dates. The service and organism joins are both
 * required. The key join is nullable, so a row can exist without a key of its own.
 */
package es.daltatra.common.domain.req;

import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.domain.core.OrganismoCesionario;
import es.daltatra.common.domain.core.Servicio;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Authorisation of a requirente organism to ask a service, with the key it signs with. Without a
 * key of its own the service's claveFirma signs.
 */
@Entity
@Table(name = "core_req_serv_org_cesionario")
public class ServicioOrganismoCesionario implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id comes from Hibernate's native generator, which uses the sequence
	 * ID_SERV_ORG_CESIONARIO_SEQ where the database dialect supports sequences.
	 */
	@Id
	@GenericGenerator(name = "sequence", strategy = "native", parameters = { @Parameter(name = "sequence_name", value = "ID_SERV_ORG_CESIONARIO_SEQ") })
	@GeneratedValue(generator = "sequence")
	private long id;

	/**
	 * A required many-to-one join stored in the servicio column, under the foreign key name
	 * serv_org_servicio.
	 */
	@ManyToOne
	@JoinColumn(name = "servicio", foreignKey = @ForeignKey(name = "serv_org_servicio"), nullable = false)
	private Servicio servicio;

	@ManyToOne
	@JoinColumn(name = "organismo", foreignKey = @ForeignKey(name = "serv_org_organismo"), nullable = false)
	private OrganismoCesionario organismo;

	/**
	 * A nullable join; a row without its own key leaves it null.
	 */
	@ManyToOne
	@JoinColumn(name = "clavefirma", foreignKey = @ForeignKey(name = "serv_org_clavefirma"))
	private ClavePrivada claveFirma;

	/**
	 * Both dates are optional, and this class does not compare them with each other or with the
	 * current date.
	 */
	private Date fechaAlta;

	private Date fechaBaja;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Servicio getServicio() {
		return servicio;
	}

	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}

	public OrganismoCesionario getOrganismo() {
		return organismo;
	}

	public void setOrganismo(OrganismoCesionario organismo) {
		this.organismo = organismo;
	}

	public ClavePrivada getClaveFirma() {
		return claveFirma;
	}

	public void setClaveFirma(ClavePrivada claveFirma) {
		this.claveFirma = claveFirma;
	}

	public Date getFechaAlta() {
		return fechaAlta;
	}

	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}

	public Date getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(Date fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
}
