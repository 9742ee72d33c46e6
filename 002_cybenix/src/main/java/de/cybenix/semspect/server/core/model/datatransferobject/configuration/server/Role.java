/*
 * Represents a named role carrying the feature switches inherited from FeatureSettings; the
 * setter's Nulls.FAIL makes Jackson reject a JSON null role name.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

public class Role extends FeatureSettings {
  private String role;

  public Role() {
    super();
  }

  public String getRole() {
    return role;
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public Role setRole(String role) {
    this.role = role;
    return this;
  }

}
