/*
 * Maps one row of the core_peticion_respuesta table to a Java object through JPA, holding a
 * request's identifier, its service, its main and secondary state, its timestamps, its error texts
 * and its send and transmission counters. The persistence provider fills and reads the annotated
 * fields directly. The getters and setters only copy values, so no check or ordering rule is
 * enforced here; the column constraints are enforced only by the database.
 */
package es.daltatra.common.domain.core;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

// @entity indica la tabla principal de la base de datos
@Entity
// @Table (nombre de la tabla principal de la base de datos)
    // Clase para conectar java con la base de datos que es el numero de peticion, servicio, estado etc
    // son los atributos de la tabla.
@Table(name = "core_peticion_respuesta")
public class PeticionRespuesta {

    /**
     * The key has no generated value, so the caller must set an identifier of at most 26
     * characters before persisting.
     */
    @Id
    @Column(length = 26)
    private String idPeticion;
    
    /**
     * Stored in the column named certificado, which cannot be null, so every row must reference a
     * Servicio.
     */
    @ManyToOne
    @JoinColumn(name = "certificado", foreignKey = @ForeignKey(name = "pet_resp_servicio"), nullable = false)
    private Servicio servicio;
    
    /**
     * The main state is required and holds at most 4 characters.
     */
    @Column(length = 4, nullable = false)
    private String estado;
    
    @Column(length = 16)
    private String estadosecundario;
    
    private Date fechaPeticion;
    
    private Date fechaRespuesta;
    
    private Date ter;
    
    /**
     * The main error text holds up to 4000 characters.
     */
    @Column(length = 4000)
    private String error;
    
    @Column(length = 1024)
    private String errorsecundario;
    
    /**
     * The default 0 lives only in the column definition used for schema generation; the insert
     * writes this field's value, so set it before persisting.
     */
    @Column(name = "numeroenvios", columnDefinition = "int default 0", nullable = false)
    private Integer numeroEnvios;
    
    @Column(name = "numerotransmisiones", columnDefinition = "int default 1", nullable = false)
    private Integer numeroTransmisiones;
    
    private Date fechaUltimoSondeo;
    
    @Column(length = 1)
    private String descompuesta;

    /**
     * A primitive int starts at 0 in Java, so a new object persisted without calling the setter
     * stores 0, not the column default of 1.
     */
    @Column(name = "transmisionsincrona", columnDefinition = "int default 1", nullable = false)
    private int transmisionSincrona;
    


    public String getIdPeticion() {
        return idPeticion;
    }


    public void setIdPeticion(String idPeticion) {
        this.idPeticion = idPeticion;
    }


    public Servicio getServicio() {
        return servicio;
    }


    public void setServicio(Servicio servicio) {
        this.servicio = servicio;
    }


    public String getEstado() {
        return estado;
    }


    public void setEstado(String estado) {
        this.estado = estado;
    }


    public Date getFechaPeticion() {
        return fechaPeticion;
    }


    public void setFechaPeticion(Date fechaPeticion) {
        this.fechaPeticion = fechaPeticion;
    }


    public Date getFechaRespuesta() {
        return fechaRespuesta;
    }


    public void setFechaRespuesta(Date fechaRespuesta) {
        this.fechaRespuesta = fechaRespuesta;
    }


    public Date getTer() {
        return ter;
    }


    public void setTer(Date ter) {
        this.ter = ter;
    }


    public String getError() {
        return error;
    }


    public void setError(String error) {
        this.error = error;
    }


    /**
     * Returns null on a new object until a value is set.
     */
    public Integer getNumeroEnvios() {
        return numeroEnvios;
    }


    public void setNumeroEnvios(Integer numeroEnvios) {
        this.numeroEnvios = numeroEnvios;
    }


    public Integer getNumeroTransmisiones() {
        return numeroTransmisiones;
    }


    public void setNumeroTransmisiones(Integer numeroTransmisiones) {
        this.numeroTransmisiones = numeroTransmisiones;
    }


    public Date getFechaUltimoSondeo() {
        return fechaUltimoSondeo;
    }


    public void setFechaUltimoSondeo(Date fechaUltimoSondeo) {
        this.fechaUltimoSondeo = fechaUltimoSondeo;
    }


    public String getDescompuesta() {
        return descompuesta;
    }


    public void setDescompuesta(String descompuesta) {
        this.descompuesta = descompuesta;
    }


    public int getTransmisionSincrona() {
        return transmisionSincrona;
    }


    public void setTransmisionSincrona(int transmisionSincrona) {
        this.transmisionSincrona = transmisionSincrona;
    }

    
    
    /**
     * Holds at most 1024 characters in the database, against 4000 for the main error.
     */
    public String getErrorsecundario() {
        return errorsecundario;
    }


    public void setErrorsecundario(String errorsec) {
        this.errorsecundario = errorsec;
    }


    /**
     * Holds at most 16 characters, against 4 for the main state.
     */
    public String getEstadosecundario() {
        return estadosecundario;
    }


    public void setEstadosecundario(String estadosecundario) {
        this.estadosecundario = estadosecundario;
    }



    
    
    
}
