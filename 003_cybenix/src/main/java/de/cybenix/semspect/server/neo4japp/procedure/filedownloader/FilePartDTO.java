/*
 * Holds one text piece in a public body field, and setBody returns this so the object can be built
 * and filled in one expression.
 */
package de.cybenix.semspect.server.neo4japp.procedure.filedownloader;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public class FilePartDTO implements DataTransferObject {
  public String body;

  public FilePartDTO setBody(String body) {
    this.body = body;
    return this;
  }

  public String getBody() {
    return body;
  }
}
