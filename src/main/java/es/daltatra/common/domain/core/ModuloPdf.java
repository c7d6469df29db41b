package es.daltatra.common.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Step of the receipt chain: the HandlerPdf bean named by handler runs in the place order gives.
 * activo says whether the step runs when the requirente has no choice of its own.
 */
@Entity
@Table(name="core_req_modulo_pdf")
public class ModuloPdf implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(length=256)
	private String nombre;

	@Column(length=512)
	private String descripcion;

	@Column(name="orden", nullable=false)
	private int order;

	@Column(length=256, nullable=false)
	private String handler;

	@Column(name="activo", columnDefinition = "int default 1",nullable=false)
	private int activo;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public int getActivo() {
		return activo;
	}

	public void setActivo(int activo) {
		this.activo = activo;
	}

	@Override
	public int hashCode() {
		return nombre==null?super.hashCode():nombre.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModuloPdf)) {
			return false;
		}
		return this==obj || (nombre!=null && nombre.equals(((ModuloPdf)obj).nombre));
	}
}
