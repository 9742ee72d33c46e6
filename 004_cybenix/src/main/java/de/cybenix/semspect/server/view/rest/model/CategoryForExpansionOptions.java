/*
 * Carries one category's data for a response: identity and display strings, an optional object
 * count with a string describing its accuracy, and a list of relation entries. Every field is
 * nullable and marked NON_NULL, so unset fields are left out of the JSON instead of being written
 * as null. Each field can be set through a plain setter, which Jackson uses when reading, or
 * through a same-named method that returns this, so several calls can be chained when building the
 * object in code.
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

public class CategoryForExpansionOptions   {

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

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<RelationForExpansionOptions> relations;

  /**
   * Boxed Long so that an unknown count can stay null and be omitted, which keeps it distinct from
   * a count of zero, which is written.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Long objectCount;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String objectCountAccuracy;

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
   * Fluent form of setId: new CategoryForExpansionOptions().id("c1").label("C") sets both fields
   * on the same instance.
   */
  public CategoryForExpansionOptions id(@Nullable String id) {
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

  public CategoryForExpansionOptions label(@Nullable String label) {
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

  public CategoryForExpansionOptions description(@Nullable String description) {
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

  public CategoryForExpansionOptions imageUrl(@Nullable String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  /**
   * Get relations
   * @return relations
   **/
  @Valid
  @Schema(name = "relations", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("relations")
  @Nullable
  public List<RelationForExpansionOptions> getRelations() {
    return relations;
  }

  @JsonProperty("relations")
  public void setRelations(@Nullable List<RelationForExpansionOptions> relations) {
    // Stores the caller's list itself, so later changes to that list show up here and
    // addRelationsItem appends into it.
    this.relations = relations;
  }

  public CategoryForExpansionOptions relations(@Nullable List<RelationForExpansionOptions> relations) {
    this.relations = relations;
    return this;
  }

  /**
   * Creates an ArrayList on the first call, so starting from null, one call leaves a one-element
   * list. If a list was set beforehand, the item is appended to that list, which must then support
   * add.
   */
  public CategoryForExpansionOptions addRelationsItem(RelationForExpansionOptions relationsItem) {
    if (this.relations == null) {
      this.relations = new ArrayList<>();
    }
    this.relations.add(relationsItem);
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

  public CategoryForExpansionOptions objectCount(@Nullable Long objectCount) {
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

  public CategoryForExpansionOptions objectCountAccuracy(@Nullable String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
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
    CategoryForExpansionOptions category = (CategoryForExpansionOptions) o;
    // Two instances are equal only if all seven fields match under Objects.equals. The relations
    // lists are compared element by element in order, so the same relations in another order make
    // the objects unequal.
    return Objects.equals(this.id, category.id) &&
              Objects.equals(this.label, category.label) &&
              Objects.equals(this.description, category.description) &&
              Objects.equals(this.imageUrl, category.imageUrl) &&
              Objects.equals(this.relations, category.relations) &&
              Objects.equals(this.objectCount, category.objectCount) &&
              Objects.equals(this.objectCountAccuracy, category.objectCountAccuracy);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals, so equal objects get equal hash codes. Changing a
    // field after the object is used as a hash set element or map key loses it there.
    return Objects.hash(id, label, description, imageUrl, relations, objectCount, objectCountAccuracy);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryForExpansionOptions {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    imageUrl: ").append(toIndentedString(imageUrl)).append("\n");
    // The list's own toString wraps the relations in brackets; toIndentedString then pushes their
    // inner lines four spaces deeper.
    sb.append("    relations: ").append(toIndentedString(relations)).append("\n");
    sb.append("    objectCount: ").append(toIndentedString(objectCount)).append("\n");
    sb.append("    objectCountAccuracy: ").append(toIndentedString(objectCountAccuracy)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null field prints as the word null rather than being skipped, unlike in the JSON output.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
