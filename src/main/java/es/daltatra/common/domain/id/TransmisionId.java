/*
 * Serializable composite key pairing a request identifier string with the PeticionRespuesta it
 * belongs to. Its parts are set through the constructor or the setters.
 */
package es.daltatra.common.domain.id;

import es.daltatra.common.domain.core.PeticionRespuesta;

import java.io.Serializable;

public class TransmisionId implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identificador de la petición de consulta.
	 */
	private String idSolicitud;

	/**
	 * Petición a la que pertenece la transmisión.
	 */
	private PeticionRespuesta peticion;
	
	
        /**
         * The no-argument constructor lets the persistence provider instantiate the key before
         * populating it.
         */
        public TransmisionId() {
        }

        /**
         * The arguments follow field order: idSolicitud first, then peticion.
         */
        public TransmisionId(String idSolicitud, PeticionRespuesta peticion) {
            this.idSolicitud = idSolicitud;
            this.peticion = peticion;
        }



        public PeticionRespuesta getPeticion() {
                return peticion;
        }

        public void setPeticion(PeticionRespuesta peticion) {
                this.peticion = peticion;
        }

        public String getIdSolicitud() {
                return idSolicitud;
        }

        public void setIdSolicitud(String idSolicitud) {
                this.idSolicitud = idSolicitud;
        }

}
