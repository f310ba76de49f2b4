<?xml version="1.0" encoding="UTF-8"?>
<!-- Model update: copies the model unchanged and writes the target version, read from the update
     list that the parameter "updates" names, into the consulmodel's version attribute. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
  xmlns:cm="http://www.pure-systems.com/consul/model">
  <xsl:param name="updates"/>
  <xsl:variable name="target" select="normalize-space(document($updates))"/>
  <xsl:template match="cm:consulmodel/@cm:version | cm:consulmodel/@version">
    <xsl:attribute name="{name()}" namespace="{namespace-uri()}"><xsl:value-of select="$target"/></xsl:attribute>
  </xsl:template>
  <xsl:template match="@* | node()">
    <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
