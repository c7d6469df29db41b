/*
 * Serializable composite key pairing a PeticionRespuesta with a TipoMensaje. Its parts are filled
 * either through the two-argument constructor or through the setters.
 */
package es.daltatra.common.domain.id;

import es.daltatra.common.domain.core.PeticionRespuesta;
import es.daltatra.common.domain.core.TipoMensaje;

import java.io.Serializable;

public class TokenId implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Clave de la petición
	 */
	private PeticionRespuesta peticion;

	private TipoMensaje tipoMensaje;
        
        /**
         * The no-argument constructor lets the persistence provider instantiate the key before
         * setting its parts.
         */
        public TokenId() {
        }

        /**
         * The convenience constructor takes the petition first and the message type second.
         */
        public TokenId(PeticionRespuesta peticion, TipoMensaje tipoMensaje) {
                this.peticion = peticion;
                this.tipoMensaje = tipoMensaje;
        }



	public PeticionRespuesta getPeticion() {
		return peticion;
	}

	public void setPeticion(PeticionRespuesta peticion) {
		this.peticion = peticion;
	}

	public TipoMensaje getTipoMensaje() {
		return tipoMensaje;
	}

	public void setTipoMensaje(TipoMensaje tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}

}
