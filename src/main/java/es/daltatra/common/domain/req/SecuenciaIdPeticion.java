package es.daltatra.common.domain.req;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Clase que almacena el último idPeticion generado por este requirente para un prefijo
 */
@Entity
@Table(name = "core_req_secuencia_idpeticion")
public class SecuenciaIdPeticion {

    /**
     * Prefijo del idPeticion, clave de la secuencia
     */
    @Id
    @Column(length = 9, nullable = false)
    private String prefijo;

    /**
     * Última secuencia utilizada para el idPeticion
     */
    @Column(length = 26, nullable = false)
    private String secuencia;

    @Column(nullable = false)
    private Date fechaGeneracion;

	public String getPrefijo() {
		return prefijo;
	}

	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}

	public String getSecuencia() {
		return secuencia;
	}

	public void setSecuencia(String secuencia) {
		this.secuencia = secuencia;
	}

	public Date getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(Date fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}
}
