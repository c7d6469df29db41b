-- Configuration rows of the example: the emisor, the requirente organism with its key, the
-- service and the organism's authorisation for it. ${datos.url} is the data service's address,
-- set by the example, as is ${afirma.url} below. The keys are those of ejemplo.jks.
INSERT INTO core_emisor_certificado (nombre, cif) VALUES ('Emisor de ejemplo', 'S0000000A');
INSERT INTO core_organismo_cesionario (nombre, cif, bloqueado, fechaAlta)
VALUES ('Organismo de ejemplo', 'Q0000000J', FALSE, CURRENT_TIMESTAMP);
INSERT INTO core_clave_privada (alias, nombre, password, numeroSerie, interoperabilidad, organismo, fechaAlta)
VALUES ('requirente', 'Firma del organismo de ejemplo', 'requirente', '1', FALSE,
    (SELECT id FROM core_organismo_cesionario WHERE cif = 'Q0000000J'), CURRENT_TIMESTAMP);
INSERT INTO core_clave_publica (alias) VALUES ('emisor');
INSERT INTO core_servicio (codCertificado, descripcion, emisor, urlSincrona, urlAsincrona,
    actionSincrona, actionAsincrona, actionSolicitud, versionEsquema, tipoSeguridad, prefijoPeticion,
    esquemas, numeroMaximoReenvios, maxSolicitudesPeticion, fechaAlta, caducidad, timeout,
    claveFirma, plantillaXSLT)
VALUES ('EJEMPLO01', 'Consulta de datos de ejemplo',
    (SELECT id FROM core_emisor_certificado WHERE cif = 'S0000000A'), '${datos.url}', '${datos.url}',
    'peticionSincrona', 'peticionAsincrona', 'solicitudRespuesta', 'V3', 'none', 'EJEMPLO',
    '/esquemas', 100, 999, CURRENT_TIMESTAMP, 0, 10,
    (SELECT id FROM core_clave_privada WHERE alias = 'requirente'), '/plantillas/justificante.xslt');
INSERT INTO core_req_serv_org_cesionario (servicio, organismo, fechaAlta)
SELECT s.id, o.id, CURRENT_TIMESTAMP FROM core_servicio s, core_organismo_cesionario o
WHERE s.codCertificado = 'EJEMPLO01' AND o.cif = 'Q0000000J';
-- The receipt chain: hide the funcionario (off unless a requirente turns it on), XSLT, sign.
INSERT INTO core_req_modulo_pdf (nombre, descripcion, orden, handler, activo)
VALUES ('ocultarFuncionario', 'Oculta los datos del funcionario', 1, 'handlerPdfHideFuncionario', 0);
INSERT INTO core_req_modulo_pdf (nombre, descripcion, orden, handler, activo)
VALUES ('transformacionXslt', 'Genera el PDF con la plantilla del servicio', 2, 'handlerPdfXsltTransform', 1);
INSERT INTO core_req_modulo_pdf (nombre, descripcion, orden, handler, activo)
VALUES ('firma', 'Firma el PDF', 3, 'handlerPdfSign', 1);
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('nombre.ministerio', 'Ministerio de Ejemplo');
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('imagen.logo', 'logo.jpg');
-- The @firma validation server and the validator's parameters.
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.url', '${afirma.url}');
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.idAplicacion', 'daltatra.ejemplo');
INSERT INTO core_parametro_configuracion (nombre, valor) VALUES ('afirma.modoValidacion', '1');
