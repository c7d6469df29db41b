/*
 * JPA entity for core_em_autorizacion_cert that records one authorization linking a Servicio, an
 * Organismo and an Aplicacion, with registration and removal dates. The unique constraint spans
 * the three join columns plus fechabaja. The same triple can therefore recur only with a different
 * removal date. Identity in equals and hashCode rests only on the generated numeric id.
 */
package es.daltatra.common.domain.emi;

import es.daltatra.common.domain.core.Organismo;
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
import javax.persistence.UniqueConstraint;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "core_em_autorizacion_cert", uniqueConstraints = @UniqueConstraint(name = "unique_serv_apl_org_baja", columnNames = { "idcertificado",
		"idorganismo", "idaplicacion", "fechabaja" }))
public class AutorizacionCertificado implements Serializable {

	private static final long serialVersionUID = 1L;

	
	// Generated through the "native" strategy, using the ID_AUTORIZACION_CERTIFIC_SEQ sequence
	// where the dialect uses sequences; it stays 0 until persisted.
	@Id
	@GenericGenerator(name = "sequence", strategy = "native", parameters = { @Parameter(name = "sequence_name", value = "ID_AUTORIZACION_CERTIFIC_SEQ") })
	@GeneratedValue(generator = "sequence")
	public long id;
	
   // The Servicio is joined through a column named idcertificado, which is the first column of the
   // table's unique constraint.
   @ManyToOne
    @JoinColumn(name = "idcertificado", foreignKey = @ForeignKey(name = "aut_cert_servicio"), nullable = false)
   public Servicio servicio;
   
	@ManyToOne
    @JoinColumn(name = "idorganismo", foreignKey = @ForeignKey(name = "aut_cert_organismo"), nullable = false)
	public Organismo organismo;
   
	@ManyToOne
    @JoinColumn(name = "idaplicacion", foreignKey = @ForeignKey(name = "aut_cert_aplicacion"), nullable = false)
	public Aplicacion aplicacion;
	
    // Without @Column, both dates are mapped under the default column names derived from the field
    // names.
    private Date fechaAlta;
    
    private Date fechaBaja;


	public Servicio getServicio() {
		return servicio;
	}


	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}


	public Organismo getOrganismo() {
		return organismo;
	}


	public void setOrganismo(Organismo organismo) {
		this.organismo = organismo;
	}


	public Aplicacion getAplicacion() {
		return aplicacion;
	}


	public void setAplicacion(Aplicacion aplicacion) {
		this.aplicacion = aplicacion;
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


    // Only id feeds the hash, matching equals, so changing the related entities or dates leaves
    // the hash unchanged.
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(id).toHashCode();
    }
 
    @Override
    public boolean equals(Object obj) {

    	// The instanceof test turns away null and foreign types before the cast. The identity
    	// check is only a shortcut.
    	if (!(obj instanceof AutorizacionCertificado))
            return false;
        if (this == obj)
            return true;
        
        AutorizacionCertificado t = (AutorizacionCertificado) obj;

    	// Two unsaved instances both carry id 0 and therefore compare equal, whatever their
    	// servicio, organismo or aplicacion.
    	return this.id == t.id;
     }


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}

}
