/*
 * Composite identifier made of a certificate serial number and an authority string, serializable
 * and with a no-argument constructor, as a JPA id class needs. equals compares both fields with
 * null-safe checks and exact class matching. hashCode combines the same two fields, so equal keys
 * always hash alike.
 */
package es.daltatra.common.domain.id;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class CacheCertificadoId implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String autoridadcertif;

	private String numserie;
	
	
	/**
	 * The persistence provider needs this no-argument constructor to instantiate the key.
	 */
	public CacheCertificadoId() {
	}
	
	/**
	 * Arguments come serial number first and authority second, the reverse of the field
	 * declaration order.
	 */
	public CacheCertificadoId(String numserie, String autoridadcertif) {
		this.numserie = numserie;
		this.autoridadcertif = autoridadcertif;
	}

	/**
	 * @return the autoridadcertif
	 */
	public String getAutoridadcertif() {
		return autoridadcertif;
	}

	/**
	 * @param autoridadcertif
	 *            the autoridadcertif to set
	 */
	public void setAutoridadcertif(String autoridadcertif) {
		this.autoridadcertif = autoridadcertif;
	}

	/**
	 * @return the numserie
	 */
	public String getNumserie() {
		return numserie;
	}

	/**
	 * @param numserie
	 *            the numserie to set
	 */
	public void setNumserie(String numserie) {
		this.numserie = numserie;
	}

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain CacheCertificadoId.
        if (getClass() != obj.getClass())
            return false;
        CacheCertificadoId other = (CacheCertificadoId) obj;

        // Two null serial numbers count as a match. For example, keys (null, "X") and (null, "X")
        // are equal, while (null, "X") and ("1", "X") are not.
        if (numserie == null) {
            if (other.numserie != null)
                return false;
        } else if (!numserie.equals(other.numserie))
            return false;
        if (autoridadcertif == null) {
            if (other.autoridadcertif != null)
                return false;
        } else if (!autoridadcertif.equals(other.autoridadcertif))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(numserie).append(autoridadcertif).toHashCode();
    }

}
