<?xml version="1.0" encoding="UTF-8"?>
<!-- Model update from 1.4.3 to 1.4.4: copies the model unchanged and writes version 1.4.4. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="cm_update.xsl"/>
  <xsl:variable name="target" select="'1.4.4'"/>
</xsl:stylesheet>
