/*
 * NameMapper that returns every name unchanged; getMapping has no mapping to give and always
 * throws NotSupportedException.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.exceptions.NotSupportedException;
import de.cybenix.semspect.server.core.service.mapping.NameMapper;
import de.cybenix.semspect.server.core.service.mapping.NameMapping;

public class IdentityNameMapper implements NameMapper {

  public static NameMapper create() {
    return new IdentityNameMapper();
  }

  @Override
  public String map(String s) {
    return s;
  }

  @Override
  public NameMapping getMapping() {
    throw new NotSupportedException();
  }
}
