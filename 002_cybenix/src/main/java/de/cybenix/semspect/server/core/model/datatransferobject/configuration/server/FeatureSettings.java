/*
 * Provides the shared base for Settings, Role and User: an optional semspect flag plus a map from
 * feature names to on/off values.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class FeatureSettings implements DataTransferObject {
  /**
   * Boxed so that null can mean "not set"; getSemspect exposes that case as an empty Optional.
   */
  private Boolean semspect;
  private Map<String, Boolean> features = new HashMap<>();

  public Optional<Boolean> getSemspect() {
    return Optional.ofNullable(semspect);
  }

  /**
   * A JSON null leaves the current value unchanged, which for Settings keeps the true set by its
   * constructor.
   */
  @JsonSetter(nulls = Nulls.SKIP)
  public FeatureSettings setSemspect(Boolean semspect) {
    this.semspect = semspect;
    return this;
  }

  public Map<String, Boolean> getFeatures() {
    return features;
  }

  @JsonSetter(nulls = Nulls.SKIP)
  public FeatureSettings setFeatures(Map<String, Boolean> features) {
    this.features = features;
    return this;
  }
}
