/*
 * JPA entity for the core_em_aplicacion table, holding an application's certificate data: an
 * optional NIF, a required serial number, a cn value, a check timestamp, the issuing
 * AutoridadCertificacion, registration and removal dates, and a description. Fields are public and
 * also exposed through plain getters and setters, so the same state can be read or written either
 * way.
 */
package es.daltatra.common.domain.emi;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "core_em_aplicacion")
public class Aplicacion implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate's "native" strategy picks identity, sequence or table generation from the database
	 * dialect; where a sequence is used it is ID_APLICACION_SEQUENCE. As an int, the id reads 0
	 * until the entity is persisted.
	 */
	@Id
	@GenericGenerator(name = "sequence", strategy = "native", parameters = { @Parameter(name = "sequence_name", value = "ID_APLICACION_SEQUENCE") })
	@GeneratedValue(generator = "sequence")
	public int idAplicacion;

	@Column(length = 16)
	public String nifCertificado;
	
    /**
     * numeroSerie is the only string column declared non-null, with at most 64 characters.
     */
    @Column(length = 64, nullable = false)
	public String numeroSerie;
	
	@Column(length = 512)
	public String cn;
	
	public Date tiempoComprobacion;
	
   /**
    * The association is stored in column autoridadcertif with foreign key constraint apli_codca,
    * and nullable = false makes it required.
    */
   @ManyToOne
    @JoinColumn(name = "autoridadcertif", foreignKey = @ForeignKey(name = "apli_codca"), nullable = false)
	public AutoridadCertificacion codca;
    
    @Column(name="fechaalta")
    public Date fechaAlta;
    
    @Column(name="fechabaja")
    public Date fechaBaja;
    
    @Column(name="descripcion", length=512)
    public String descripcion;


	public int getIdAplicacion() {
		return idAplicacion;
	}

	public void setIdAplicacion(int idAplicacion) {
		this.idAplicacion = idAplicacion;
	}

	public String getNifCertificado() {
		return nifCertificado;
	}

	public void setNifCertificado(String nifCertificado) {
		this.nifCertificado = nifCertificado;
	}

	public String getNumeroSerie() {
		return numeroSerie;
	}

	public void setNumeroSerie(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public Date getTiempoComprobacion() {
		return tiempoComprobacion;
	}

	public void setTiempoComprobacion(Date tiempoComprobacion) {
		this.tiempoComprobacion = tiempoComprobacion;
	}

	public AutoridadCertificacion getCodca() {
		return codca;
	}

	public void setCodca(AutoridadCertificacion codca) {
		this.codca = codca;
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

	/**
	 * Static, so it is never a persistent property; it only returns the serialization constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

}
