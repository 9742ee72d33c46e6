package de.cybenix.semspect.server.core.registry;

import java.util.function.Function;

/*
 * Mapping utility for Labels.
 *
 * @see DefaultLabelFormatter
 */
public interface StringMapper extends Function<String, String> {

  /**
   * Leaves keys and labels unchanged.
   */
  StringMapper identity = s -> s;

}
