/*
 * Names one database and holds its SchemaConfiguration. The schema gets a back-reference to this
 * entry so it can build its default file name from the database name.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public class Database implements DataTransferObject {
  private String database;
  private SchemaConfiguration schema;

  public Database() {
    super();
  }

  public String getDatabase() {
    return database;
  }

  public Database setDatabase(String database) {
    this.database = database;
    return this;
  }

  public SchemaConfiguration getSchema() {
    return schema;
  }

  /**
   * Jackson rejects a JSON null schema. A direct call with null assigns the field and then throws
   * NullPointerException on the next line.
   */
  @JsonSetter(nulls = Nulls.FAIL)
  public Database setSchema(SchemaConfiguration schema) {
    this.schema = schema;
    // The back-link must be in place before SchemaConfiguration.getFile is called on a schema that
    // was given no file name.
    schema.setParentDatabaseConfiguration(this);
    return this;
  }

  public static Database defaultConfiguration(final String database) {
    return new Database().setDatabase(database).setSchema(SchemaConfiguration.defaultConfiguration());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Database database = (Database) o;
    return Objects.equals(this.database, database.database) &&
        Objects.equals(schema, database.schema);
  }

  @Override
  public int hashCode() {
    return Objects.hash(database, schema);
  }
}
