/*
 * Holds the global feature settings, extended with lists of Role and User entries that each carry
 * their own feature switches.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.List;

public class Settings extends FeatureSettings implements DataTransferObject {
  private List<Role> roles = new ArrayList<>();
  private List<User> users = new ArrayList<>();

  /**
   * Role and User start with no semspect value, but these settings begin with semspect set to
   * true.
   */
  public Settings() {
    setSemspect(true);
  }

  public List<Role> getRoles() {
    return roles;
  }

  /**
   * A JSON null here and in setUsers keeps the existing list.
   */
  @JsonSetter(nulls = Nulls.SKIP)
  public Settings setRoles(List<Role> roles) {
    this.roles = roles;
    return this;
  }

  public List<User> getUsers() {
    return users;
  }

  @JsonSetter(nulls = Nulls.SKIP)
  public Settings setUsers(List<User> users) {
    this.users = users;
    return this;
  }
}
