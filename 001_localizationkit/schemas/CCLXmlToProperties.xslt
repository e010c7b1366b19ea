<?xml version="1.0" encoding="UTF-8"?>
<!-- Message file to Java properties: one key=value line a string, keyed by its name, else its id.
     White space is collapsed unless whiteSpace="preserve"; <param index="n"/> becomes {n-1}. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:for-each select="/stringTable/component/section/string">
      <xsl:choose>
        <xsl:when test="@name"><xsl:value-of select="@name"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="@id"/></xsl:otherwise>
      </xsl:choose>
      <xsl:text>=</xsl:text>
      <xsl:variable name="text"><xsl:apply-templates mode="value"/></xsl:variable>
      <xsl:choose>
        <xsl:when test="@whiteSpace = 'preserve'"><xsl:value-of select="$text"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="normalize-space($text)"/></xsl:otherwise>
      </xsl:choose>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="param" mode="value">
    <xsl:text>{</xsl:text><xsl:value-of select="@index - 1"/><xsl:text>}</xsl:text>
  </xsl:template>
</xsl:stylesheet>
