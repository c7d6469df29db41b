/*
 * Static lookup from four-character SCSP error codes to Spanish message templates, which
 * getDescription fills in. The table is built once when the class loads and is only read
 * afterwards. The private constructor keeps the class from being instantiated.
 */
package es.daltatra.common.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptions of the SCSP error codes. Each %s of a description takes the argument at its
 * position; a missing argument leaves it empty.
 */
public final class ScspExceptionManager {

	/**
	 * Template for codes absent from the table; the code itself fills its single %s, so "9999"
	 * gives "Error desconocido (9999)".
	 */
	private static final String UNKNOWN = "Error desconocido (%s)";

	private static final Map<String, String> DESCRIPTIONS = new HashMap<String, String>();

	static {
		DESCRIPTIONS.put("0002", "Petición en proceso. No se ha podido contactar con el servicio %s [action=%s]");
		DESCRIPTIONS.put("0003", "Petición tramitada");
		DESCRIPTIONS.put("0101", "Error de conexión. El servicio %s [action=%s] no está disponible");
		DESCRIPTIONS.put("0102", "Tiempo de espera agotado en la llamada al servicio %s [action=%s]");
		DESCRIPTIONS.put("0103", "El servicio %s [action=%s] devolvió una respuesta que no es un mensaje SOAP");
		DESCRIPTIONS.put("0201", "Error generando el identificador de petición");
		DESCRIPTIONS.put("0207", "Error recuperando el mensaje");
		DESCRIPTIONS.put("0237", "Error en las solicitudes de transmisión. %s %s");
		DESCRIPTIONS.put("0244", "No existe la petición o el mensaje solicitado %s");
		DESCRIPTIONS.put("0247", "Error en los identificadores de solicitud. %s");
		DESCRIPTIONS.put("0253", "El identificador de solicitante debe ser el mismo en todas las solicitudes de la petición");
		DESCRIPTIONS.put("0301", "Error en la firma. %s");
		DESCRIPTIONS.put("0313", "Error al descifrar el mensaje. %s");
		DESCRIPTIONS.put("0342", "Error en los atributos de la petición. %s");
		DESCRIPTIONS.put("0372", "Error en la validación del certificado. %s");
		DESCRIPTIONS.put("0401", "La estructura del mensaje no es correcta. %s");
		DESCRIPTIONS.put("0402", "Falta un campo obligatorio de la petición. %s");
		DESCRIPTIONS.put("0405", "Error en la generación del justificante. %s");
		DESCRIPTIONS.put("0504", "Error de configuración. %s");
		DESCRIPTIONS.put("0904", "Error técnico. %s");
	}

	private ScspExceptionManager() {
	}

	public static String getDescription(String code, String[] args) {
		String description = DESCRIPTIONS.get(code);
		if (description == null) {
			return String.format(UNKNOWN, code);
		}
		// Counts the %s markers by splitting with limit -1, which keeps trailing empty pieces.
		// "Error en la firma. %s" splits into two pieces, giving one marker, and a template
		// without markers gives zero.
		int count = description.split("%s", -1).length - 1;
		Object[] values = new Object[count];
		for (int i = 0; i < count; i++) {
			// Each slot gets the argument at its position, or an empty string when args is null,
			// too short or holds null there. Format therefore never runs short of arguments, and
			// arguments beyond the marker count are dropped.
			values[i] = args != null && i < args.length && args[i] != null ? args[i] : "";
		}
		// trim removes the space left when a trailing %s is filled with nothing, so code 0301 with
		// no args yields "Error en la firma.".
		return String.format(description, values).trim();
	}
}
