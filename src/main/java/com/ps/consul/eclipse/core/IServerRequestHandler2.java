package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * Interface für den ConSUL-Server Request/Response Mechanismus für verteilte Anfragen.
 */

public interface IServerRequestHandler2 extends IServerRequestHandler
{

  /**
   * Interface des Servers. Führt die ausgehende Anfrage (request)
   * durch und optional ein in der Transaktion ausgegebener File-Stream e.g. Download.
   * - Die Methode ist synchron/blockierend für den Aufrufer.
   *
   * @param request            eingehendes Request Dokument
   * @param fileAttachement    optionale Ausgabeinformation e.g. für Download-Anfragen
   * @return Node                ausgehendes Response Konsul XML Dokument
   */
  public Node request(Node request, IAttachment fileAttachement);
}
