/*
 * Carries one cell of a node details row as JSON: an optional search-hit flag, an optional image
 * URL and an optional list of string values. It is one of the cell shapes that fill the
 * NodeDetailsRowInner type, and Jackson binds each field through the annotated getters and
 * setters. Null fields are left out of the output by the NON_NULL rule. The fluent methods return
 * this for chaining, and equals, hashCode and toString cover all three fields.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

public class ValueNodeDetailsCellDTO implements NodeDetailsRowInner {

  /**
   * Null means there is no hit information; true marks a cell in which a multicolumn search
   * matched.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Boolean hit;
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String imageUrl;

  /**
   * Starts as null rather than as an empty list, so a cell with no values leaves the key out of
   * the JSON; addValuesItem creates the list when it is first needed.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<String> values = null;

  public ValueNodeDetailsCellDTO hit(@Nullable Boolean hit) {
    this.hit = hit;
    return this;
  }

  /**
   * Multicolumn search got a hit in this cell
   *
   * @return hit
   */
  
  @Schema(name = "hit", description = "Multicolumn search got a hit in this cell", requiredMode = RequiredMode.NOT_REQUIRED)
  @JsonProperty("hit")
  public @Nullable Boolean getHit() {
    return hit;
  }

  @JsonProperty("hit")
  public void setHit(@Nullable Boolean hit) {
    this.hit = hit;
  }

  public ValueNodeDetailsCellDTO imageUrl(@Nullable String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  /**
   * Get imageUrl
   *
   * @return imageUrl
   */
  
  @Schema(name = "imageUrl", requiredMode = RequiredMode.NOT_REQUIRED)
  @JsonProperty("imageUrl")
  public @Nullable String getImageUrl() {
    return imageUrl;
  }

  @JsonProperty("imageUrl")
  public void setImageUrl(@Nullable String imageUrl) {
    this.imageUrl = imageUrl;
  }

  /**
   * Stores the given list itself, so any later change the caller makes to that list shows up in
   * this cell.
   */
  public ValueNodeDetailsCellDTO values(@Nullable List<String> values) {
    this.values = values;
    return this;
  }

  /**
   * Creates an ArrayList on the first call and then appends, so two calls on a fresh cell give a
   * list of two items. If a list was passed earlier through values or setValues, new items go into
   * the caller's list, and List.add throws if that list is unmodifiable.
   */
  public ValueNodeDetailsCellDTO addValuesItem(String valuesItem) {
    if (this.values == null) {
      this.values = new ArrayList<>();
    }
    this.values.add(valuesItem);
    return this;
  }

  /**
   * Get values
   *
   * @return values
   */
  
  @Schema(name = "values", requiredMode = RequiredMode.NOT_REQUIRED)
  @JsonProperty("values")
  public @Nullable List<String> getValues() {
    return values;
  }

  @JsonProperty("values")
  public void setValues(@Nullable List<String> values) {
    this.values = values;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ValueNodeDetailsCellDTO valueNodeDetailsCellDTO = (ValueNodeDetailsCellDTO) o;
    // The value lists are compared element by element in order, so the same strings in a different
    // order make two cells unequal.
    return Objects.equals(this.hit, valueNodeDetailsCellDTO.hit) &&
        Objects.equals(this.imageUrl, valueNodeDetailsCellDTO.imageUrl) &&
        Objects.equals(this.values, valueNodeDetailsCellDTO.values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(hit, imageUrl, values);
  }

  @Override
  public String toString() {

    // One labelled line per field, with nested output indented by toIndentedString.
    String sb = "class ValueNodeDetailsCellDTO {\n" +
        "    hit: " + toIndentedString(hit) + "\n" +
        "    imageUrl: " + toIndentedString(imageUrl) + "\n" +
        "    values: " + toIndentedString(values) + "\n" +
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
    // Indents every line after the first by four spaces; null becomes the text null.
    return o.toString().replace("\n", "\n    ");
  }
}
