/*
 * Carries one optional state tree as the JSON property "state", plus any other JSON keys. Jackson
 * collects those extra keys in the additional-properties map through the any-setter and writes
 * them back out flat, beside "state", through the any-getter. The fluent state method and the
 * setter both just assign the field. Equality, hash and toString cover the state and the map
 * together, so two instances with the same state but different extra keys are unequal.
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
 * Definition of a custom category (path).
 */
@Schema(name = "CustomCategoryDefinitionDTO", description = "Definition of a custom category (path).")
public class CustomCategoryDefinitionDTO {

  /**
   * NON_NULL drops "state" from the output JSON while it is null, instead of writing "state":
   * null.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private TreeStateNode state;

  /**
   * Stays null until the first putAdditionalProperty call; no map is created at construction.
   */
  private Map<String, Object> additionalProperties;

  public CustomCategoryDefinitionDTO state(@Nullable TreeStateNode state) {
    this.state = state;
    return this;
  }

  /**
   * Get state
   *
   * @return state
   */
  @Schema(name = "state", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("state")
  public @Nullable TreeStateNode getState() {
    return state;
  }

  @JsonProperty("state")
  public void setState(@Nullable TreeStateNode state) {
    this.state = state;
  }

  /**
   * Jackson routes every JSON key without a field of its own here, so the whole object is kept
   * when it is read and written again.
   */
  @JsonAnySetter
  public CustomCategoryDefinitionDTO putAdditionalProperty(String key, Object value) {
    // Because the map is created only here, an instance that never received an extra key keeps a
    // null map, and getAdditionalProperties returns null rather than an empty map.
    if (this.additionalProperties == null) {
      this.additionalProperties = new HashMap<>();
    }
    // HashMap.put overwrites, so a repeated key keeps only its last value.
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
    return additionalProperties;
  }

  public Object getAdditionalProperty(String key) {
    // Guards the null map so a lookup before any put returns null instead of throwing.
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CustomCategoryDefinitionDTO customCategoryDefinitionDTO = (CustomCategoryDefinitionDTO) o;
    // Objects.equals treats two nulls as equal, but an instance whose map was never created
    // differs from one holding an empty map.
    return Objects.equals(this.state, customCategoryDefinitionDTO.state) &&
        Objects.equals(this.additionalProperties, customCategoryDefinitionDTO.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(state, additionalProperties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CustomCategoryDefinitionDTO {\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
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
    // Example: a nested value printing "A {\n  x\n}" becomes "A {\n      x\n    }", so its inner
    // lines sit under this object's four-space field indent.
    return o.toString().replace("\n", "\n    ");
  }
}
