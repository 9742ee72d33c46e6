/*
 * A JSON model for a filter over several columns, named by a list of field ids, and one
 * implementation of FiltersInner. When reading, Jackson fills fieldId through setFieldId and
 * passes every other key to putAdditionalProperty. When writing, fieldId is left out if null, and
 * the extra map is written back through the any-getter. Both fields start as null; the fluent
 * methods return this so calls can be chained.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Filter over several columns.
 */
@Schema(name = "MultiColumnFilterDTO", description = "Filter over several columns.")
public class MultiColumnFilterDTO implements FiltersInner {

  /**
   * With NON_NULL a null list is left out of the JSON, but an empty list is still written as [].
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<String> fieldId;

  private Map<String, Object> additionalProperties;

  public MultiColumnFilterDTO fieldId(@Nullable List<String> fieldId) {
    this.fieldId = fieldId;
    return this;
  }

  /**
   * The list is created on first use, so adding works even if fieldId was never set.
   */
  public MultiColumnFilterDTO addFieldIdItem(String fieldIdItem) {
    if (this.fieldId == null) {
      this.fieldId = new ArrayList<>();
    }
    // If the list came from fieldId() or setFieldId, this adds to the caller's own list object,
    // and an unmodifiable list throws here.
    this.fieldId.add(fieldIdItem);
    return this;
  }

  /**
   * Get fieldId
   *
   * @return fieldId
   */
  @Schema(name = "fieldId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("fieldId")
  public @Nullable List<String> getFieldId() {
    // Returns the stored list itself, so changes made by a caller show up in this object.
    return fieldId;
  }

  @JsonProperty("fieldId")
  public void setFieldId(@Nullable List<String> fieldId) {
    this.fieldId = fieldId;
  }

  /**
   * Jackson routes every JSON key without a field of its own here, so the whole object is kept
   * when it is read and written again.
   */
  @JsonAnySetter
  public MultiColumnFilterDTO putAdditionalProperty(String key, Object value) {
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
    return additionalProperties;
  }

  public Object getAdditionalProperty(String key) {
    // Gives null both when no extra key was ever stored and when the key maps to null, so the two
    // cases look the same.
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
    MultiColumnFilterDTO multiColumnFilterDTO = (MultiColumnFilterDTO) o;
    // Objects.equals treats two nulls as equal, but a null list and an empty list are not equal,
    // so {} and {"fieldId":[]} compare unequal.
    return Objects.equals(this.fieldId, multiColumnFilterDTO.fieldId) &&
        Objects.equals(this.additionalProperties, multiColumnFilterDTO.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldId, additionalProperties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MultiColumnFilterDTO {\n");
    sb.append("    fieldId: ").append(toIndentedString(fieldId)).append("\n");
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
    // Multi-line nested text keeps its indent, so "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
