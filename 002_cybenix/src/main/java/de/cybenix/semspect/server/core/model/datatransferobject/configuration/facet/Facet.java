/*
 * Describes one facet as a name, a list of string values and a FacetType, with chained setters for
 * building it in code.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.List;

public class Facet implements DataTransferObject {
  private String name;
  private List<String> values = new ArrayList<>();
  /**
   * Defaults to SIMPLE when the input leaves the type out.
   */
  private FacetType type = FacetType.SIMPLE;

  public Facet() {
    super();
  }

  public String getName() {
    return name;
  }

  /**
   * During Jackson deserialization, a JSON null name becomes an empty value instead of null.
   */
  @JsonSetter(nulls = Nulls.AS_EMPTY)
  public Facet setName(String name) {
    this.name = name;
    return this;
  }

  public List<String> getValues() {
    return values;
  }

  public Facet setValues(List<String> values) {
    this.values = values;
    return this;
  }

  public FacetType getType() {
    return type;
  }

  public Facet setType(FacetType type) {
    this.type = type;
    return this;
  }
}
