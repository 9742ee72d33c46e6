/*
 * Holds the per-database facet settings as a list of Database entries, each naming a database and
 * its facets. The list starts empty and mutable, so callers of defaultConfiguration can add
 * entries to it directly.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.ConfigurationBase;

import java.util.ArrayList;
import java.util.List;

public class Configuration
    extends ConfigurationBase
    implements DataTransferObject {
  private List<Database> databases = new ArrayList<>();

  public static Configuration defaultConfiguration() {
    return new Configuration();
  }

  public List<Database> getDatabases() {
    return databases;
  }

  public Configuration setDatabases(List<Database> databases) {
    this.databases = databases;
    return this;
  }
}
