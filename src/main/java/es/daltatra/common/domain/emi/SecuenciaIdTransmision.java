package es.daltatra.common.domain.emi;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Clase que almacena el último idTransmisión generado por este emisor
 */
@Entity
@Table(name = "core_em_secuencia_idtrans")
public class SecuenciaIdTransmision {

    /**
     * Prefijo del idTransmision, clave de la secuencia
     */
    @Id
    @Column(length = 9, nullable = false)
    private String prefijo;

    /**
     * Secuencia utilizada para el idTransmision
     */
    @Column(length = 26, nullable = false)
    private String secuencia;

    /**
     * Fecha de generación del idTransmision en formato Date
     */
    @Column(nullable = false)
    private Date fechaGeneracion;


	/**
	 * The prefix is the key of the row and holds at most 9 characters.
	 */
	public String getPrefijo() {
		return prefijo;
	}


	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}


	/**
	 * Holds the last idTransmision sequence generated for this prefix, up to 26 characters.
	 */
	public String getSecuencia() {
		return secuencia;
	}


	/**
	 * The parameter secuencial is stored in the field secuencia.
	 */
	public void setSecuencia(String secuencial) {
		this.secuencia = secuencial;
	}


	public Date getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(Date fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}
}
