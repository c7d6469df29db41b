/*
 * Builds a fixed table once, in the constructor, mapping schema version to message type to
 * namespace, and never changes it afterwards. For a certificate code, it finds the service's
 * versionEsquema through ServiceManager and looks up the namespace. The four per-type getters all
 * go through getBindingByCertificado, so each one queries the service. serviceManager must be set,
 * by autowiring or by the setter, before any of them runs.
 */
package es.daltatra.common.config;

import es.daltatra.common.core.ServiceManager;
import es.daltatra.common.exceptions.ScspException;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Bindings of each schema version (Servicio.versionEsquema), one per message type. A binding is
 * the namespace its message is written in, so the binding name chooses the namespaces that the
 * Marshaller writes and the Unmarshaller expects.
 */
@Component
public class BindingConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These four names are the map keys, and their lowercased forms are the last part of each
	 * namespace.
	 */
	public static final String PETICION = "Peticion";
	public static final String RESPUESTA = "Respuesta";
	public static final String CONFIRMACION = "ConfirmacionPeticion";
	public static final String SOLICITUD = "SolicitudRespuesta";

	/**
	 * The version and the lowercased type fill this pattern; for example, V3 and
	 * ConfirmacionPeticion give urn:es:daltatra:scsp:V3:confirmacionpeticion.
	 */
	private static final String NAMESPACE = "urn:es:daltatra:scsp:%s:%s";

	/**
	 * A LinkedHashMap keeps V2 before V3, and getBindingsConfiguration reports that order.
	 */
	private final Map<String, Map<String, String>> bindings = new LinkedHashMap<String, Map<String, String>>();

	@Autowired
	private transient ServiceManager serviceManager;

	public BindingConfiguration() {
		// Only V2 and V3 are built, so any other versionEsquema makes getBinding throw 0207.
		for (String version : new String[] { "V2", "V3" }) {
			Map<String, String> byType = new LinkedHashMap<String, String>();
			for (String tipo : new String[] { PETICION, RESPUESTA, CONFIRMACION, SOLICITUD }) {
				byType.put(tipo, String.format(NAMESPACE, version, tipo.toLowerCase()));
			}
			// Each inner map is wrapped read-only, so the view returned by
			// getBindingsConfiguration cannot change it either.
			bindings.put(version, Collections.unmodifiableMap(byType));
		}
	}

	public String getBindingPeticion(String codCertificado) throws ScspException {
		return getBindingByCertificado(codCertificado, PETICION);
	}

	public String getBindingRespuesta(String codCertificado) throws ScspException {
		return getBindingByCertificado(codCertificado, RESPUESTA);
	}

	public String getBindingConfirmacion(String codCertificado) throws ScspException {
		return getBindingByCertificado(codCertificado, CONFIRMACION);
	}

	public String getBindingSolicitud(String codCertificado) throws ScspException {
		return getBindingByCertificado(codCertificado, SOLICITUD);
	}

	/**
	 * The bindings by schema version, in the order the versions were configured.
	 */
	public Map<String, Map<String, String>> getBindingsConfiguration() {
		return Collections.unmodifiableMap(bindings);
	}

	/**
	 * An unknown version or message type ends in ScspException 0207.
	 */
	public String getBinding(String version, String tipoMensaje) throws ScspException {
		Map<String, String> byType = bindings.get(version);
		// An unknown or null version gives a null byType, and that reaches the same 0207 check as
		// an unknown message type.
		String binding = byType == null ? null : byType.get(tipoMensaje);
		if (binding == null) {
			throw new ScspException("No existe binding para la version de esquema '" + version
					+ "' y el tipo de mensaje '" + tipoMensaje + "'", "0207");
		}
		return binding;
	}

	private String getBindingByCertificado(String codCertificado, String tipoMensaje) throws ScspException {
		// selectServicio throws 0504 for an unknown code, so that error comes before any binding
		// lookup.
		return getBinding(serviceManager.selectServicio(codCertificado).getVersionEsquema(), tipoMensaje);
	}

	public void setServiceManager(ServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}
}
