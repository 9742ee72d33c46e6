/*
 * Holds expansion options for a category: a list of relations, an object count and a string
 * describing how accurate that count is, each mapped to JSON by its @JsonProperty name. The
 * relations list starts null and is only created on the first addRelationsItem call, so callers
 * must expect null rather than an empty list when nothing was added. Fluent methods return this
 * for chaining, while setters replace values outright. equals, hashCode and toString all compare
 * or print the same three properties.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

@JsonTypeName("CategoryForExpansionOptions_allOf")
public class CategoryForExpansionOptionsAllOf {

  @JsonProperty("relations")
  @Valid
  private List<RelationForExpansionOptions> relations = null;

  /**
   * Boxed Long, so a missing count stays null instead of zero.
   */
  @JsonProperty("objectCount")
  private Long objectCount;

  @JsonProperty("objectCountAccuracy")
  private String objectCountAccuracy;

  public CategoryForExpansionOptionsAllOf relations(List<RelationForExpansionOptions> relations) {
    // Stores the given list reference itself, so later addRelationsItem calls append to the
    // caller's list object.
    this.relations = relations;
    return this;
  }

  public CategoryForExpansionOptionsAllOf addRelationsItem(RelationForExpansionOptions relationsItem) {
    // Creates the list lazily so the first added item works on a null field; adding the same item
    // twice stores it twice.
    if (this.relations == null) {
      this.relations = new ArrayList<>();
    }
    this.relations.add(relationsItem);
    return this;
  }

  /**
   * Get relations
   * @return relations
  **/
  @Valid
  @Schema(name = "relations", required = false)
  public List<RelationForExpansionOptions> getRelations() {
    return relations;
  }

  public void setRelations(List<RelationForExpansionOptions> relations) {
    this.relations = relations;
  }

  public CategoryForExpansionOptionsAllOf objectCount(Long objectCount) {
    this.objectCount = objectCount;
    return this;
  }

  /**
   * Get objectCount
   * @return objectCount
  **/
  @Schema(name = "objectCount", required = false)
  public Long getObjectCount() {
    return objectCount;
  }

  public void setObjectCount(Long objectCount) {
    this.objectCount = objectCount;
  }

  public CategoryForExpansionOptionsAllOf objectCountAccuracy(String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
    return this;
  }

  /**
   * Get objectCountAccuracy
   * @return objectCountAccuracy
  **/
  @Schema(name = "objectCountAccuracy", required = false)
  public String getObjectCountAccuracy() {
    return objectCountAccuracy;
  }

  public void setObjectCountAccuracy(String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CategoryForExpansionOptionsAllOf categoryForExpansionOptionsAllOf = (CategoryForExpansionOptionsAllOf) o;
    // Lists compare element by element through List.equals, so order matters: relations [a, b] and
    // [b, a] are unequal.
    return Objects.equals(this.relations, categoryForExpansionOptionsAllOf.relations) &&
        Objects.equals(this.objectCount, categoryForExpansionOptionsAllOf.objectCount) &&
        Objects.equals(this.objectCountAccuracy, categoryForExpansionOptionsAllOf.objectCountAccuracy);
  }

  @Override
  public int hashCode() {
    return Objects.hash(relations, objectCount, objectCountAccuracy);
  }


  @Override
  public String toString() {

    String sb = "class CategoryForExpansionOptionsAllOf {\n" +
        "    relations: " + toIndentedString(relations) + "\n" +
        "    objectCount: " + toIndentedString(objectCount) + "\n" +
        "    objectCountAccuracy: " + toIndentedString(objectCountAccuracy) + "\n" +
        "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
