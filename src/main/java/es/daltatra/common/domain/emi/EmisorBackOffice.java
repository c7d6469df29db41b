/*
 * JPA entity for core_em_backoffice, holding one row per Servicio. Each row stores a bean name and
 * a class name, up to 256 characters each, and a response time in hours whose database default is
 * 24. The Servicio association itself is the primary key, and equals and hashCode depend on it
 * alone.
 */
package es.daltatra.common.domain.emi;

import es.daltatra.common.domain.core.Servicio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "core_em_backoffice")
public class EmisorBackOffice implements Serializable {

	private static final long serialVersionUID = 1L;

    @Id
	@ManyToOne
    @JoinColumn(name = "certificado", foreignKey = @ForeignKey(name = "emisor_bo_servicio"), nullable = false)
	private Servicio servicio;

    @Column(length = 256)
	private String beanName;

    @Column(length = 256)
	private String className;

    /**
     * Tiempo de respuesta ofrecido en horas
     */
    @Column(name = "ter", columnDefinition = "int default 24", nullable = false)
    private int ter;
    
    

	/**
	 * @return the ter
	 */
	public int getTer() {
		return ter;
	}

	/**
	 * @param ter the ter to set
	 */
	public void setTer(int ter) {
		this.ter = ter;
	}

	public Servicio getServicio() {
		return servicio;
	}

	public void setServicio(Servicio servicio) {
		this.servicio = servicio;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

    @Override
    public int hashCode() {
        // Hashes only the Servicio, the same value equals compares, so equal objects always give
        // equal hashes.
        return new HashCodeBuilder().append(getServicio()).toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EmisorBackOffice))
            return false;
        if (this == obj)
            return true;
        
        EmisorBackOffice cbo = (EmisorBackOffice) obj;
        
        // The other object's servicio must be set, since calling equals on its null result throws
        // NullPointerException.
        return cbo.getServicio().equals(getServicio());
    }

}
