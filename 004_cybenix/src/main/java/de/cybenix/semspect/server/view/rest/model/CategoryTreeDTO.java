/*
 * Describes one node of a category tree for a response. A node holds identity and display strings,
 * an optional object count with its accuracy text, three flags, the names of default label and
 * description properties, a list of PropertyDTO entries and a list of child nodes of the same
 * type. Because the children are CategoryTreeDTO again, one root instance holds a whole tree, and
 * equals, hashCode, toString and Bean Validation all walk down it recursively. Every field is
 * nullable and NON_NULL, so unset fields are left out of the JSON. Each field has a Jackson setter
 * plus a fluent method returning this, and both lists also have add methods that create the list
 * on first use.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

public class CategoryTreeDTO {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String id;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String label;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String description;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String imageUrl;

  /**
   * Boxed so that an absent count is null and omitted, while zero is still written out.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Long objectCount;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String objectCountAccuracy;

  /**
   * This and the other two Boolean flags are boxed, so each has three states: true, false and
   * null. A null flag omits the key rather than writing false.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Boolean explorable;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Boolean custom;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String defaultLabelProperty;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String defaultDescriptionProperty;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Boolean allowCreateObject;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<PropertyDTO> properties;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<@Valid CategoryTreeDTO> categories;

  /**
   * Get id
   * @return id
   **/
  @Schema(name = "id", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("id")
  @Nullable
  public String getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(@Nullable String id) {
    this.id = id;
  }

  /**
   * Fluent setter: chained calls such as new
   * CategoryTreeDTO().id("root").label("Root").explorable(true) build one node in a single
   * expression.
   */
  public CategoryTreeDTO id(@Nullable String id) {
    this.id = id;
    return this;
  }

  /**
   * Get label
   * @return label
   **/
  @Schema(name = "label", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("label")
  @Nullable
  public String getLabel() {
    return label;
  }

  @JsonProperty("label")
  public void setLabel(@Nullable String label) {
    this.label = label;
  }

  public CategoryTreeDTO label(@Nullable String label) {
    this.label = label;
    return this;
  }

  /**
   * Get description
   * @return description
   **/
  @Schema(name = "description", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("description")
  @Nullable
  public String getDescription() {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  public CategoryTreeDTO description(@Nullable String description) {
    this.description = description;
    return this;
  }

  /**
   * Get imageUrl
   * @return imageUrl
   **/
  @Schema(name = "imageUrl", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("imageUrl")
  @Nullable
  public String getImageUrl() {
    return imageUrl;
  }

  @JsonProperty("imageUrl")
  public void setImageUrl(@Nullable String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public CategoryTreeDTO imageUrl(@Nullable String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  /**
   * Get objectCount
   * @return objectCount
   **/
  @Schema(name = "objectCount", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("objectCount")
  @Nullable
  public Long getObjectCount() {
    return objectCount;
  }

  @JsonProperty("objectCount")
  public void setObjectCount(@Nullable Long objectCount) {
    this.objectCount = objectCount;
  }

  public CategoryTreeDTO objectCount(@Nullable Long objectCount) {
    this.objectCount = objectCount;
    return this;
  }

  /**
   * Get objectCountAccuracy
   * @return objectCountAccuracy
   **/
  @Schema(name = "objectCountAccuracy", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("objectCountAccuracy")
  @Nullable
  public String getObjectCountAccuracy() {
    return objectCountAccuracy;
  }

  @JsonProperty("objectCountAccuracy")
  public void setObjectCountAccuracy(@Nullable String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
  }

  public CategoryTreeDTO objectCountAccuracy(@Nullable String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
    return this;
  }

  /**
   * Get explorable
   * @return explorable
   **/
  @Schema(name = "explorable", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("explorable")
  @Nullable
  public Boolean getExplorable() {
    return explorable;
  }

  @JsonProperty("explorable")
  public void setExplorable(@Nullable Boolean explorable) {
    this.explorable = explorable;
  }

  public CategoryTreeDTO explorable(@Nullable Boolean explorable) {
    this.explorable = explorable;
    return this;
  }

  /**
   * Get custom
   * @return custom
   **/
  @Schema(name = "custom", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("custom")
  @Nullable
  public Boolean getCustom() {
    return custom;
  }

  @JsonProperty("custom")
  public void setCustom(@Nullable Boolean custom) {
    this.custom = custom;
  }

  public CategoryTreeDTO custom(@Nullable Boolean custom) {
    this.custom = custom;
    return this;
  }

  /**
   * Get defaultLabelProperty
   * @return defaultLabelProperty
   **/
  @Schema(name = "defaultLabelProperty", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("defaultLabelProperty")
  @Nullable
  public String getDefaultLabelProperty() {
    return defaultLabelProperty;
  }

  @JsonProperty("defaultLabelProperty")
  public void setDefaultLabelProperty(@Nullable String defaultLabelProperty) {
    this.defaultLabelProperty = defaultLabelProperty;
  }

  public CategoryTreeDTO defaultLabelProperty(@Nullable String defaultLabelProperty) {
    this.defaultLabelProperty = defaultLabelProperty;
    return this;
  }

  /**
   * Get defaultDescriptionProperty
   * @return defaultDescriptionProperty
   **/
  @Schema(name = "defaultDescriptionProperty", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("defaultDescriptionProperty")
  @Nullable
  public String getDefaultDescriptionProperty() {
    return defaultDescriptionProperty;
  }

  @JsonProperty("defaultDescriptionProperty")
  public void setDefaultDescriptionProperty(@Nullable String defaultDescriptionProperty) {
    this.defaultDescriptionProperty = defaultDescriptionProperty;
  }

  public CategoryTreeDTO defaultDescriptionProperty(@Nullable String defaultDescriptionProperty) {
    this.defaultDescriptionProperty = defaultDescriptionProperty;
    return this;
  }

  /**
   * Get allowCreateObject
   * @return allowCreateObject
   **/
  @Schema(name = "allowCreateObject", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("allowCreateObject")
  @Nullable
  public Boolean getAllowCreateObject() {
    return allowCreateObject;
  }

  @JsonProperty("allowCreateObject")
  public void setAllowCreateObject(@Nullable Boolean allowCreateObject) {
    this.allowCreateObject = allowCreateObject;
  }

  public CategoryTreeDTO allowCreateObject(@Nullable Boolean allowCreateObject) {
    this.allowCreateObject = allowCreateObject;
    return this;
  }

  /**
   * Get properties
   * @return properties
   **/
  @Valid
  @Schema(name = "properties", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("properties")
  @Nullable
  public List<PropertyDTO> getProperties() {
    return properties;
  }

  @JsonProperty("properties")
  public void setProperties(@Nullable List<PropertyDTO> properties) {
    // Keeps the given list itself rather than a copy, so the caller and this object share it from
    // then on.
    this.properties = properties;
  }

  public CategoryTreeDTO properties(@Nullable List<PropertyDTO> properties) {
    this.properties = properties;
    return this;
  }

  /**
   * Creates the list lazily, so the first call on a fresh node gives a list of size one. When a
   * list was passed in earlier, the item goes into that shared list, which must accept add.
   */
  public CategoryTreeDTO addPropertiesItem(PropertyDTO propertiesItem) {
    if (this.properties == null) {
      this.properties = new ArrayList<>();
    }
    this.properties.add(propertiesItem);
    return this;
  }

  /**
   * Get categories
   * @return categories
   **/
  @Valid
  @Schema(name = "categories", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("categories")
  @Nullable
  public List<@Valid CategoryTreeDTO> getCategories() {
    return categories;
  }

  @JsonProperty("categories")
  public void setCategories(@Nullable List<@Valid CategoryTreeDTO> categories) {
    this.categories = categories;
  }

  public CategoryTreeDTO categories(@Nullable List<@Valid CategoryTreeDTO> categories) {
    this.categories = categories;
    return this;
  }

  /**
   * Appends a child by reference. After root.addCategoriesItem(a) and then a.addCategoriesItem(b),
   * root holds a three-level tree, and later changes to a are visible from root.
   */
  public CategoryTreeDTO addCategoriesItem(CategoryTreeDTO categoriesItem) {
    if (this.categories == null) {
      this.categories = new ArrayList<>();
    }
    this.categories.add(categoriesItem);
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CategoryTreeDTO categoryTreeDTO = (CategoryTreeDTO) o;
    // All thirteen fields must match. For categories this calls equals on each child in turn, so
    // two trees are equal only when they have the same shape, the same child order and the same
    // values at every node.
    return Objects.equals(this.id, categoryTreeDTO.id) &&
              Objects.equals(this.label, categoryTreeDTO.label) &&
              Objects.equals(this.description, categoryTreeDTO.description) &&
              Objects.equals(this.imageUrl, categoryTreeDTO.imageUrl) &&
              Objects.equals(this.objectCount, categoryTreeDTO.objectCount) &&
              Objects.equals(this.objectCountAccuracy, categoryTreeDTO.objectCountAccuracy) &&
              Objects.equals(this.explorable, categoryTreeDTO.explorable) &&
              Objects.equals(this.custom, categoryTreeDTO.custom) &&
              Objects.equals(this.defaultLabelProperty, categoryTreeDTO.defaultLabelProperty) &&
              Objects.equals(this.defaultDescriptionProperty, categoryTreeDTO.defaultDescriptionProperty) &&
              Objects.equals(this.allowCreateObject, categoryTreeDTO.allowCreateObject) &&
              Objects.equals(this.properties, categoryTreeDTO.properties) &&
              Objects.equals(this.categories, categoryTreeDTO.categories);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields as equals and recurses into the children. The cost therefore
    // grows with subtree size, and a node's hash changes whenever any descendant changes.
    return Objects.hash(id, label, description, imageUrl, objectCount, objectCountAccuracy, explorable, custom, defaultLabelProperty, defaultDescriptionProperty, allowCreateObject, properties, categories);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryTreeDTO {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    imageUrl: ").append(toIndentedString(imageUrl)).append("\n");
    sb.append("    objectCount: ").append(toIndentedString(objectCount)).append("\n");
    sb.append("    objectCountAccuracy: ").append(toIndentedString(objectCountAccuracy)).append("\n");
    sb.append("    explorable: ").append(toIndentedString(explorable)).append("\n");
    sb.append("    custom: ").append(toIndentedString(custom)).append("\n");
    sb.append("    defaultLabelProperty: ").append(toIndentedString(defaultLabelProperty)).append("\n");
    sb.append("    defaultDescriptionProperty: ").append(toIndentedString(defaultDescriptionProperty)).append("\n");
    sb.append("    allowCreateObject: ").append(toIndentedString(allowCreateObject)).append("\n");
    sb.append("    properties: ").append(toIndentedString(properties)).append("\n");
    // Each level's child list passes through toIndentedString, which adds four spaces per level. A
    // grandchild's "    id: g" line ends up indented by twelve spaces in the root's output.
    sb.append("    categories: ").append(toIndentedString(categories)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Lists that were never created print as null, whereas an empty list that was set prints as
    // [].
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
