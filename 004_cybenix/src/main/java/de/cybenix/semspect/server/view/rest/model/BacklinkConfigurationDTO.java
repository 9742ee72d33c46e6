/*
 * Holds six optional string settings for backlinks, each with a fluent setter, a plain setter and
 * a getter whose annotations fix its JSON key and mark it optional in the OpenAPI schema, and
 * compares, hashes and prints instances by all six values.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * BacklinkConfiguration
 */

public class BacklinkConfigurationDTO {

  /**
   * Every field starts null and nothing here validates or defaults it, so a freshly built instance
   * has all six settings absent until a setter is called.
   */
  @Nullable
  private String objectURLTemplate;

  @Nullable
  private String categoryURLTemplate;

  @Nullable
  private String multiObjectURLTemplate;

  @Nullable
  private String objectBacklinkDestination;

  @Nullable
  private String categoryBacklinkDestination;

  @Nullable
  private String multiObjectBacklinkDestination;

  /**
   * Returns this so that calls can be chained, for example new
   * BacklinkConfigurationDTO().objectURLTemplate("a").categoryURLTemplate("b"); passing null
   * clears a value set earlier.
   */
  public BacklinkConfigurationDTO objectURLTemplate(@Nullable String objectURLTemplate) {

    this.objectURLTemplate = objectURLTemplate;
    return this;
  }

  /**
   * The JSON key is pinned to the field name, and NOT_REQUIRED lets a payload omit the key,
   * leaving the field null.
   */
  @Schema(name = "objectURLTemplate", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("objectURLTemplate")
  public @Nullable String getObjectURLTemplate() {
    return objectURLTemplate;
  }

  /**
   * Has the same effect as the fluent variant but returns nothing, which suits callers that expect
   * a conventional bean setter.
   */
  public void setObjectURLTemplate(@Nullable String objectURLTemplate) {
    this.objectURLTemplate = objectURLTemplate;
  }

  public BacklinkConfigurationDTO categoryURLTemplate(@Nullable String categoryURLTemplate) {

    this.categoryURLTemplate = categoryURLTemplate;
    return this;
  }

  @Schema(name = "categoryURLTemplate", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("categoryURLTemplate")
  public @Nullable String getCategoryURLTemplate() {
    return categoryURLTemplate;
  }

  public void setCategoryURLTemplate(@Nullable String categoryURLTemplate) {
    this.categoryURLTemplate = categoryURLTemplate;
  }

  public BacklinkConfigurationDTO multiObjectURLTemplate(@Nullable String multiObjectURLTemplate) {

    this.multiObjectURLTemplate = multiObjectURLTemplate;
    return this;
  }

  @Schema(name = "multiObjectURLTemplate", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("multiObjectURLTemplate")
  public @Nullable String getMultiObjectURLTemplate() {
    return multiObjectURLTemplate;
  }

  public void setMultiObjectURLTemplate(@Nullable String multiObjectURLTemplate) {
    this.multiObjectURLTemplate = multiObjectURLTemplate;
  }

  public BacklinkConfigurationDTO objectBacklinkDestination(@Nullable String objectBacklinkDestination) {

    this.objectBacklinkDestination = objectBacklinkDestination;
    return this;
  }

  @Schema(name = "objectBacklinkDestination", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("objectBacklinkDestination")
  public @Nullable String getObjectBacklinkDestination() {
    return objectBacklinkDestination;
  }

  public void setObjectBacklinkDestination(@Nullable String objectBacklinkDestination) {
    this.objectBacklinkDestination = objectBacklinkDestination;
  }

  public BacklinkConfigurationDTO categoryBacklinkDestination(@Nullable String categoryBacklinkDestination) {

    this.categoryBacklinkDestination = categoryBacklinkDestination;
    return this;
  }

  @Schema(name = "categoryBacklinkDestination", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("categoryBacklinkDestination")
  public @Nullable String getCategoryBacklinkDestination() {
    return categoryBacklinkDestination;
  }

  public void setCategoryBacklinkDestination(@Nullable String categoryBacklinkDestination) {
    this.categoryBacklinkDestination = categoryBacklinkDestination;
  }

  public BacklinkConfigurationDTO multiObjectBacklinkDestination(@Nullable String multiObjectBacklinkDestination) {

    this.multiObjectBacklinkDestination = multiObjectBacklinkDestination;
    return this;
  }

  @Schema(name = "multiObjectBacklinkDestination", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("multiObjectBacklinkDestination")
  public @Nullable String getMultiObjectBacklinkDestination() {
    return multiObjectBacklinkDestination;
  }

  public void setMultiObjectBacklinkDestination(@Nullable String multiObjectBacklinkDestination) {
    this.multiObjectBacklinkDestination = multiObjectBacklinkDestination;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means an instance of a subclass never
    // equals a plain instance, which keeps equality symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BacklinkConfigurationDTO backlinkConfiguration = (BacklinkConfigurationDTO) o;
    // Objects.equals counts two nulls as equal, so two instances with no settings are equal, while
    // null and an empty string are not.
    return Objects.equals(this.objectURLTemplate, backlinkConfiguration.objectURLTemplate) &&
        Objects.equals(this.categoryURLTemplate, backlinkConfiguration.categoryURLTemplate) &&
        Objects.equals(this.multiObjectURLTemplate, backlinkConfiguration.multiObjectURLTemplate) &&
        Objects.equals(this.objectBacklinkDestination, backlinkConfiguration.objectBacklinkDestination) &&
        Objects.equals(this.categoryBacklinkDestination, backlinkConfiguration.categoryBacklinkDestination) &&
        Objects.equals(this.multiObjectBacklinkDestination, backlinkConfiguration.multiObjectBacklinkDestination);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal instances always hash alike.
    // Because every field is mutable, changing one while the object sits in a hash-based
    // collection changes its hash, so it is not found there again.
    return Objects.hash(objectURLTemplate, categoryURLTemplate, multiObjectURLTemplate, objectBacklinkDestination, categoryBacklinkDestination, multiObjectBacklinkDestination);
  }

  @Override
  public String toString() {

    // Each field goes on its own line after a four-space indent. With only objectURLTemplate set
    // to "a", the second line reads "    objectURLTemplate: a" and the other five show null.
    String sb = "class BacklinkConfigurationDTO {\n" +
        "    objectURLTemplate: " + toIndentedString(objectURLTemplate) + "\n" +
        "    categoryURLTemplate: " + toIndentedString(categoryURLTemplate) + "\n" +
        "    multiObjectURLTemplate: " + toIndentedString(multiObjectURLTemplate) + "\n" +
        "    objectBacklinkDestination: " + toIndentedString(objectBacklinkDestination) + "\n" +
        "    categoryBacklinkDestination: " + toIndentedString(categoryBacklinkDestination) + "\n" +
        "    multiObjectBacklinkDestination: " + toIndentedString(multiObjectBacklinkDestination) + "\n" +
        "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {

    // A null value is printed as the text "null" rather than causing an exception, which lets
    // toString cover every field unchecked.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first so that multi-line values stay under their field label,
    // for example "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }
}
