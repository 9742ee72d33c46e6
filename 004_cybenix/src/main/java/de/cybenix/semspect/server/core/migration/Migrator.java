package de.cybenix.semspect.server.core.migration;

/**
 * Converts model data by one format step, from getFromVersion to getToVersion.
 */
public interface Migrator<IN, OUT> {

  long getFromVersion();
  long getToVersion();

  /**
   * Takes as input the model data "in" format version {@link #getFromVersion()} and
   * returns modified/converted data with a version equal to {@link #getToVersion()}
   * or data that is already new version (case where no migration is required for this
   * migrator).
   */
  OUT migrate(IN input);

}
