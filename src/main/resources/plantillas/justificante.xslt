<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO receipt of a transmission. HandlerPdfXsltTransform passes the data as parameters; the
     input, the TransmisionDatos, is not read. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="logoIzquierda"/>
  <xsl:param name="logoDerecha"/>
  <xsl:param name="descripcionServicio"/>
  <xsl:param name="justificanteTituloHeader"/>
  <xsl:param name="justificanteTexto"/>
  <xsl:param name="responsabilidadTituloFooter"/>
  <xsl:param name="responsabilidadTexto"/>
  <xsl:param name="acreditacionElectronicaTexto"/>
  <xsl:param name="nombreCertificadoAplicacion"/>
  <xsl:param name="fechaRespuestaServicio"/>
  <xsl:param name="horaRespuestaServicio"/>
  <xsl:param name="tipoDocPeticion"/>
  <xsl:param name="docPeticion"/>
  <xsl:param name="nomApellidosPeticion"/>
  <xsl:param name="consentimiento"/>
  <xsl:param name="finalidad"/>
  <xsl:param name="idExpediente"/>
  <xsl:param name="unidadTramitadora"/>
  <xsl:param name="organismoFuncionario"/>
  <xsl:param name="nombreFuncionario"/>
  <xsl:param name="nifFuncionario"/>
  <xsl:param name="codProcedimiento"/>
  <xsl:param name="nomProcedimiento"/>
  <xsl:param name="idPeticion"/>
  <xsl:param name="idSolicitud"/>
  <xsl:param name="idTransmision"/>
  <xsl:param name="fechaGeneracionPDF"/>
  <xsl:param name="horaGeneracionPDF"/>

  <xsl:template name="fila">
    <xsl:param name="etiqueta"/>
    <xsl:param name="valor"/>
    <fo:table-row>
      <fo:table-cell padding="2pt"><fo:block font-weight="bold"><xsl:value-of select="$etiqueta"/></fo:block></fo:table-cell>
      <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="$valor"/></fo:block></fo:table-cell>
    </fo:table-row>
  </xsl:template>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="1.5cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
          <fo:block>
            <fo:external-graphic content-height="1.5cm" src="url('data:image/jpeg;base64,{$logoIzquierda}')"/>
            <fo:external-graphic content-height="1.5cm" src="url('data:image/jpeg;base64,{$logoDerecha}')"/>
          </fo:block>
          <fo:block font-size="14pt" font-weight="bold" space-before="6pt"><xsl:value-of select="$justificanteTituloHeader"/></fo:block>
          <fo:block space-after="8pt"><xsl:value-of select="$justificanteTexto"/></fo:block>
          <fo:table table-layout="fixed" width="100%">
            <fo:table-column column-width="40%"/>
            <fo:table-column column-width="60%"/>
            <fo:table-body>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Servicio</xsl:with-param><xsl:with-param name="valor" select="$descripcionServicio"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Titular</xsl:with-param><xsl:with-param name="valor" select="$nomApellidosPeticion"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Documento del titular</xsl:with-param><xsl:with-param name="valor" select="concat($tipoDocPeticion, ' ', $docPeticion)"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Finalidad</xsl:with-param><xsl:with-param name="valor" select="$finalidad"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Consentimiento</xsl:with-param><xsl:with-param name="valor" select="$consentimiento"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Procedimiento</xsl:with-param><xsl:with-param name="valor" select="concat($codProcedimiento, ' ', $nomProcedimiento)"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Expediente</xsl:with-param><xsl:with-param name="valor" select="$idExpediente"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Organismo solicitante</xsl:with-param><xsl:with-param name="valor" select="$organismoFuncionario"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Unidad tramitadora</xsl:with-param><xsl:with-param name="valor" select="$unidadTramitadora"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Funcionario</xsl:with-param><xsl:with-param name="valor" select="concat($nombreFuncionario, ' ', $nifFuncionario)"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Fecha de la consulta</xsl:with-param><xsl:with-param name="valor" select="concat($fechaRespuestaServicio, ' ', $horaRespuestaServicio)"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Identificador de petici&#243;n</xsl:with-param><xsl:with-param name="valor" select="$idPeticion"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Identificador de solicitud</xsl:with-param><xsl:with-param name="valor" select="$idSolicitud"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Identificador de transmisi&#243;n</xsl:with-param><xsl:with-param name="valor" select="$idTransmision"/></xsl:call-template>
              <xsl:call-template name="fila"><xsl:with-param name="etiqueta">Generado</xsl:with-param><xsl:with-param name="valor" select="concat($fechaGeneracionPDF, ' ', $horaGeneracionPDF)"/></xsl:call-template>
            </fo:table-body>
          </fo:table>
          <fo:block space-before="10pt"><xsl:value-of select="$acreditacionElectronicaTexto"/></fo:block>
          <fo:block><xsl:value-of select="$nombreCertificadoAplicacion"/></fo:block>
          <fo:block font-weight="bold" space-before="10pt"><xsl:value-of select="$responsabilidadTituloFooter"/></fo:block>
          <fo:block><xsl:value-of select="$responsabilidadTexto"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
