/*
 * Holds a user's settings as a JSON body: an optional flag, a nested feature settings object and a
 * user string, each of which may be null. Jackson reads and writes the fields through the
 * annotated getters and setters, and the NON_NULL rule leaves out any field that is null, so a
 * user with all three null serializes as an empty object. The fluent methods set one field and
 * return the same instance so that calls can be chained. equals, hashCode and toString all cover
 * the same three fields.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class User {

  /**
   * Null means the flag was absent, and the field is then left out of the JSON output rather than
   * written as false.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Boolean semspect;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private FeatureSettingsFeatures features;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String user;

  /**
   * Fluent form of setSemspect that returns this, so several fields can be set in one expression,
   * e.g. new User().semspect(true).user(name).
   */
  public User semspect(@Nullable Boolean semspect) {
    this.semspect = semspect;
    return this;
  }

  /**
   * Get semspect
   *
   * @return semspect
   */
  
  @Schema(name = "semspect", requiredMode = RequiredMode.NOT_REQUIRED)
  @JsonProperty("semspect")
  public @Nullable Boolean getSemspect() {
    return semspect;
  }

  @JsonProperty("semspect")
  public void setSemspect(@Nullable Boolean semspect) {
    this.semspect = semspect;
  }

  public User features(@Nullable FeatureSettingsFeatures features) {
    this.features = features;
    return this;
  }

  /**
   * Get features
   *
   * @return features
   */
  @Valid 
  @Schema(name = "features", requiredMode = RequiredMode.NOT_REQUIRED)
  @JsonProperty("features")
  public @Nullable FeatureSettingsFeatures getFeatures() {
    return features;
  }

  @JsonProperty("features")
  public void setFeatures(@Nullable FeatureSettingsFeatures features) {
    this.features = features;
  }

  public User user(@Nullable String user) {
    this.user = user;
    return this;
  }

  /**
   * Get user
   *
   * @return user
   */
  
  @Schema(name = "user", requiredMode = RequiredMode.NOT_REQUIRED)
  @JsonProperty("user")
  public @Nullable String getUser() {
    return user;
  }

  @JsonProperty("user")
  public void setUser(@Nullable String user) {
    this.user = user;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    User user = (User) o;
    // Two users are equal only when all three fields match; Objects.equals treats two nulls as
    // equal.
    return Objects.equals(this.semspect, user.semspect) &&
        Objects.equals(this.features, user.features) &&
        Objects.equals(this.user, user.user);
  }

  @Override
  public int hashCode() {
    return Objects.hash(semspect, features, user);
  }

  @Override
  public String toString() {

    // Nested values go through toIndentedString, so a multi-line features block stays indented
    // under its label.
    String sb = "class User {\n" +
        "    semspect: " + toIndentedString(semspect) + "\n" +
        "    features: " + toIndentedString(features) + "\n" +
        "    user: " + toIndentedString(user) + "\n" +
        "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    // Example: the text "a", a newline, "b" becomes "a", a newline, four spaces, "b"; the first
    // line is not indented because the label before it already gives it a place.
    return o.toString().replace("\n", "\n    ");
  }

}
