/*
 * JPA entity mapped to core_clave_publica that holds only a generated id and a keystore alias;
 * ClavePublicaDao loads it by id.
 */
package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Public key of a remote service, held in the keystore under alias. The service encrypts for it.
 */
@Entity
@Table(name="core_clave_publica")
public class ClavePublica implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The native strategy lets Hibernate choose by dialect, and on databases with sequences it
	 * draws ids from ID_CLAVE_PUBLICA_SEQUENCE.
	 */
	@GenericGenerator(name = "sequence",strategy = "native",parameters = {@Parameter(name = "sequence_name",value = "ID_CLAVE_PUBLICA_SEQUENCE")})
	@Id @GeneratedValue(generator="sequence")
	private long id;

	/**
	 * The alias is required and may be up to 256 characters long.
	 */
	@Column(length=256, nullable=false)
	private String alias;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
