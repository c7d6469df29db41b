-- Configuration rows of the example: the emisor, its service and the requirente organism.
-- ${datos.url} is the data service's address, set by the example, as is ${afirma.url} below.
INSERT INTO core_emisor_certificado (nombre, cif) VALUES ('Emisor de ejemplo', 'S0000000A');
INSERT INTO core_servicio (codCertificado, descripcion, emisor, urlSincrona, urlAsincrona,
    actionSincrona, actionAsincrona, actionSolicitud, versionEsquema, tipoSeguridad, prefijoPeticion,
    esquemas, numeroMaximoReenvios, maxSolicitudesPeticion, fechaAlta, caducidad, timeout)
VALUES ('EJEMPLO01', 'Consulta de datos de ejemplo',
    (SELECT id FROM core_emisor_certificado WHERE cif = 'S0000000A'), '${datos.url}', '${datos.url}',
    'peticionSincrona', 'peticionAsincrona', 'solicitudRespuesta', 'V3', 'none', 'EJEMPLO',
    '/esquemas', 100, 999, CURRENT_TIMESTAMP, 0, 10);
INSERT INTO core_organismo_cesionario (nombre, cif, bloqueado, fechaAlta)
VALUES ('Organismo de ejemplo', 'Q0000000J', FALSE, CURRENT_TIMESTAMP);
-- The @firma validation server (${afirma.url}) and the validator's parameters.
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.url', '${afirma.url}');
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.idAplicacion', 'daltatra.ejemplo');
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.modoValidacion', '1');
