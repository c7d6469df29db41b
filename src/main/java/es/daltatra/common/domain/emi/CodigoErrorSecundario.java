/*
 * JPA entity for core_em_codigo_error_secun, keyed by a parent CodigoError plus a secondary code
 * string, with an unbounded text description. The composite key is declared through
 * @IdClass(CodigoErrorSecundarioId), whose fields mirror the two @Id fields here by name and type.
 * equals and hashCode both use the same two key parts.
 */
package es.daltatra.common.domain.emi;

import es.daltatra.common.domain.core.CodigoError;
import es.daltatra.common.domain.id.CodigoErrorSecundarioId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "core_em_codigo_error_secun")
@IdClass(CodigoErrorSecundarioId.class)
public class CodigoErrorSecundario implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * This key part is itself a many-to-one association, stored in column codigo with constraint
     * codigosecundario_fk.
     */
    @Id
	@ManyToOne
    @JoinColumn(name = "codigo", foreignKey = @ForeignKey(name = "codigosecundario_fk"), nullable = false)
	public CodigoError codigo;

    @Id
    @Column(length = 16, nullable = false)
    public String codigosecundario;

    @Column
    @Lob
	public String descripcion;
    
    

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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

    @Override
    public int hashCode() {
        // Hashes codigo and then codigosecundario, relying on CodigoError's own hashCode for the
        // first part.
        return new HashCodeBuilder().append(codigo).append(codigosecundario).toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodigoErrorSecundario))
            return false;
        if (this == obj)
            return true;
        
        CodigoErrorSecundario t = (CodigoErrorSecundario) obj;
        
        // Both key parts must be set: a null codigo on the other object, or a null
        // codigosecundario on this one, raises NullPointerException.
        return t.codigo.equals(getCodigo()) && this.codigosecundario.equals(t.codigosecundario);
    }

}
