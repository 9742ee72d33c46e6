/*
 * ValueProvider with no value: getValue always returns an empty Optional, and create just builds a
 * new instance.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.service.provider.ValueProvider;

import java.util.Optional;

public class EmptyValueProvider implements ValueProvider {

  public static EmptyValueProvider create() {
    return new EmptyValueProvider();
  }

  @Override
  public Optional<String> getValue() {
    return Optional.empty();
  }
}
