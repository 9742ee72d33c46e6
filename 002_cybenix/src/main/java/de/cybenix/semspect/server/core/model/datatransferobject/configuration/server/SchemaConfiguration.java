/*
 * Holds the schema file options for one database: an optional explicit file name and an update
 * mode. It also keeps a back-reference to its owning Database, set by Database.setSchema, which
 * getFile needs when no file name was given.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.nio.file.Path;
import java.util.Objects;

public class SchemaConfiguration implements DataTransferObject {
  private String file = null;
  private SchemaConfiguration$Update update = SchemaConfiguration$Update.NO_PERSISTENCE;

  @JsonIgnore
  private Database parentDatabase;

  public SchemaConfiguration() {
    super();
  }

  public static SchemaConfiguration defaultConfiguration() {
    return new SchemaConfiguration();
  }

  void setParentDatabaseConfiguration(final Database parentDatabase) {
    this.parentDatabase = parentDatabase;
  }

  /**
   * With no file name, the path is derived from the database name: for a database called movies it
   * becomes semspect_generated-schema-movies.yaml, resolved through
   * Configuration.resolvePathInSemspectDataDirectory. If the back-reference was never set, this
   * throws NullPointerException.
   */
  public Path getFile() {
    return Configuration.resolvePathInSemspectDataDirectory(
        (file == null) ?
            "semspect_generated-schema-" + parentDatabase.getDatabase() + ".yaml" :
            file
    );
  }

  @JsonSetter(nulls = Nulls.SKIP)
  public SchemaConfiguration setFile(String file) {
    this.file = file;
    return this;
  }

  public SchemaConfiguration$Update getUpdate() {
    return update;
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public SchemaConfiguration setUpdate(SchemaConfiguration$Update update) {
    this.update = update;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SchemaConfiguration configuration = (SchemaConfiguration) o;
    return Objects.equals(file, configuration.file) &&
        update == configuration.update;
  }

  @Override
  public int hashCode() {
    return Objects.hash(file, update);
  }
}
