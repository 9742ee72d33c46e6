/*
 * Represents a named user carrying the feature switches inherited from FeatureSettings; the
 * setter's Nulls.FAIL makes Jackson reject a JSON null user name.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

public class User extends FeatureSettings {
  private String user;

  public User() {
    super();
  }

  public String getUser() {
    return user;
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public User setUser(String user) {
    this.user = user;
    return this;
  }

}
