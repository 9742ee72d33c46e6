/*
 * Holds an optional type string for an image field plus every other JSON key of that field in a
 * map, so the field's remaining content keeps its keys and values without a typed property for
 * each. The map is created by the first putAdditionalProperty call, which Jackson makes for each
 * unmatched key while reading. When writing, the any-getter emits the map's entries as top-level
 * keys beside type.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Dossier field holding an image.
 */
@Schema(name = "DossierFieldImageDTO", description = "Dossier field holding an image.")
public class DossierFieldImageDTO implements DossierSectionFieldsInner {

  /**
   * NON_NULL keeps a missing type out of the written JSON rather than emitting "type": null.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String type;

  /**
   * Stays null until the first extra key arrives, so an object read from JSON that holds only a
   * type key has no map at all.
   */
  private Map<String, Object> additionalProperties;

  public DossierFieldImageDTO type(@Nullable String type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   *
   * @return type
   */
  @Schema(name = "type", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("type")
  public @Nullable String getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(@Nullable String type) {
    this.type = type;
  }

  /**
   * Jackson routes every JSON key without a field of its own here, so the whole object is kept
   * when it is read and written again.
   */
  @JsonAnySetter
  public DossierFieldImageDTO putAdditionalProperty(String key, Object value) {
    if (this.additionalProperties == null) {
      this.additionalProperties = new HashMap<>();
    }
    this.additionalProperties.put(key, value);
    return this;
  }

  /**
   * Any additional properties
   *
   * @return additionalProperties
   */
  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    // Returns the live map, not a copy, so a caller that changes it changes this object; it is
    // null when no extra key was ever stored.
    return additionalProperties;
  }

  public Object getAdditionalProperty(String key) {
    if (this.additionalProperties == null) {
      return null;
    }
    return this.additionalProperties.get(key);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The extra maps are compared too, and a null map differs from an empty one: clearing the
    // returned map leaves the object unequal to a freshly built one with the same type.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DossierFieldImageDTO dossierFieldImageDTO = (DossierFieldImageDTO) o;
    return Objects.equals(this.type, dossierFieldImageDTO.type) &&
        Objects.equals(this.additionalProperties, dossierFieldImageDTO.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, additionalProperties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DossierFieldImageDTO {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    additionalProperties: ").append(toIndentedString(additionalProperties)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
