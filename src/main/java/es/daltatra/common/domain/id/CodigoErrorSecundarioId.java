/*
 * Id class whose codigo and codigosecundario fields match, by name and type, the two @Id fields of
 * CodigoErrorSecundario, as @IdClass requires.
 */
package es.daltatra.common.domain.id;

import es.daltatra.common.domain.core.CodigoError;

import java.io.Serializable;

public class CodigoErrorSecundarioId implements Serializable {

	private static final long serialVersionUID = 1L;

	public CodigoError codigo;

	  public String codigosecundario;

	  
	  /**
	   * The no-argument constructor lets the persistence provider build the key before filling its
	   * fields.
	   */
	  public CodigoErrorSecundarioId() {
	  }

      public CodigoErrorSecundarioId(CodigoError codigo, String codigosecundario) {
          this.codigo = codigo;
          this.codigosecundario = codigosecundario;
      }



	public CodigoError getCodigo() {
		return codigo;
	}




	public void setCodigo(CodigoError codigo) {
		this.codigo = codigo;
	}




	public String getCodigosecundario() {
		return codigosecundario;
	}




	public void setCodigosecundario(String codigosecundario) {
		this.codigosecundario = codigosecundario;
	}

}
