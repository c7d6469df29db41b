INSERT INTO core_tipo_mensaje (tipo, descripcion) VALUES (0, 'Peticion');
INSERT INTO core_tipo_mensaje (tipo, descripcion) VALUES (1, 'ConfirmacionPeticion');
INSERT INTO core_tipo_mensaje (tipo, descripcion) VALUES (2, 'SolicitudRespuesta');
INSERT INTO core_tipo_mensaje (tipo, descripcion) VALUES (3, 'Respuesta');
INSERT INTO core_tipo_mensaje (tipo, descripcion) VALUES (4, 'Fault');
INSERT INTO core_estado_peticion (codigo, nombre) VALUES (1, 'Pendiente');
INSERT INTO core_estado_peticion (codigo, nombre) VALUES (2, 'En proceso');
INSERT INTO core_estado_peticion (codigo, nombre) VALUES (3, 'Tramitada');
