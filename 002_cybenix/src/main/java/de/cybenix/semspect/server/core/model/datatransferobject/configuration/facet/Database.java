/*
 * Pairs a database name with the facets defined for it. The setters return this, so an entry can
 * be built in one chained expression, as defaultConfiguration does.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Database implements DataTransferObject {

  /**
   * a name of a database that contains the facets.
   */
  private String database;

  /**
   * Stays null after the no-argument constructor until it is set; defaultConfiguration is the path
   * that gives an empty list instead.
   */
  private List<Facet> facets;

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

  public static Database defaultConfiguration(final String database) {
    return new Database().setDatabase(database).setFacets(new ArrayList<>());
  }

  public List<Facet> getFacets() {
    return facets;
  }

  public Database setFacets(List<Facet> facets) {
    this.facets = facets;
    return this;
  }

  /**
   * Two entries are equal when both the name and the facet list match, each compared with
   * Objects.equals so null fields are allowed on either side.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Database database = (Database) o;
    return Objects.equals(getDatabase(), database.getDatabase()) &&
        Objects.equals(getFacets(), database.getFacets());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getDatabase(), getFacets());
  }
}
