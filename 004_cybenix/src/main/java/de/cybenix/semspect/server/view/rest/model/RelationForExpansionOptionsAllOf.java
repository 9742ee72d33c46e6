/*
 * Holds five optional JSON properties (a Direction, a Boolean flag, a count with its accuracy
 * text, and a list of RelationForExpansionOptions) as a mutable bean. It is filled by Jackson or
 * by callers through setters and through chained methods that return this same object. The
 * relations list stays null until it is set or its first item is added. equals, hashCode and
 * toString all cover the same five fields.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

/**
 * Sets the logical type name Jackson uses when polymorphic type information is in play; property
 * names come from the JsonProperty annotations.
 */
@JsonTypeName("RelationForExpansionOptions_allOf")

public class RelationForExpansionOptionsAllOf {

  @JsonProperty("direction")
  private Direction direction;

  /**
   * A Boolean object rather than the primitive, so null (not sent) stays distinct from false.
   */
  @JsonProperty("explorable")
  private Boolean explorable;

  /**
   * Stored separately from objectCountAccuracy; nothing in this class links or checks the two
   * values.
   */
  @JsonProperty("objectCount")
  private Long objectCount;

  @JsonProperty("objectCountAccuracy")
  private String objectCountAccuracy;

  @JsonProperty("relations")
  @Valid
  private List<RelationForExpansionOptions> relations = null;

  public RelationForExpansionOptionsAllOf direction(Direction direction) {
    this.direction = direction;
    return this;
  }

  /**
   * Get direction
   * @return direction
  */
  @Valid
  @Schema(name = "direction", required = false)
  public Direction getDirection() {
    return direction;
  }

  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  public RelationForExpansionOptionsAllOf explorable(Boolean explorable) {
    this.explorable = explorable;
    return this;
  }

  /**
   * Get explorable
   * @return explorable
  */
  @Schema(name = "explorable", required = false)
  public Boolean getExplorable() {
    return explorable;
  }

  public void setExplorable(Boolean explorable) {
    this.explorable = explorable;
  }

  public RelationForExpansionOptionsAllOf objectCount(Long objectCount) {
    this.objectCount = objectCount;
    return this;
  }

  /**
   * Get objectCount
   * @return objectCount
  */
  @Schema(name = "objectCount", required = false)
  public Long getObjectCount() {
    return objectCount;
  }

  public void setObjectCount(Long objectCount) {
    this.objectCount = objectCount;
  }

  public RelationForExpansionOptionsAllOf objectCountAccuracy(String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
    return this;
  }

  /**
   * Get objectCountAccuracy
   * @return objectCountAccuracy
  */
  @Schema(name = "objectCountAccuracy", required = false)
  public String getObjectCountAccuracy() {
    return objectCountAccuracy;
  }

  public void setObjectCountAccuracy(String objectCountAccuracy) {
    this.objectCountAccuracy = objectCountAccuracy;
  }

  /**
   * Keeps the caller's list itself, so later addRelationsItem calls append into it; that list must
   * accept add.
   */
  public RelationForExpansionOptionsAllOf relations(List<RelationForExpansionOptions> relations) {
    this.relations = relations;
    return this;
  }

  public RelationForExpansionOptionsAllOf addRelationsItem(RelationForExpansionOptions relationsItem) {
    // Allocates the list only on the first add; for example, two calls on a fresh object give a
    // list of those two items in call order.
    if (this.relations == null) {
      this.relations = new ArrayList<RelationForExpansionOptions>();
    }
    this.relations.add(relationsItem);
    return this;
  }

  /**
   * Get relations
   * @return relations
  */
  @Valid
  @Schema(name = "relations", required = false)
  public List<RelationForExpansionOptions> getRelations() {
    return relations;
  }

  public void setRelations(List<RelationForExpansionOptions> relations) {
    this.relations = relations;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass equality means no subclass instance compares equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RelationForExpansionOptionsAllOf relationForExpansionOptionsAllOf = (RelationForExpansionOptionsAllOf) o;
    // Null-safe, field-by-field comparison: a null relations list does not equal an empty one, and
    // lists must match element by element in order.
    return Objects.equals(this.direction, relationForExpansionOptionsAllOf.direction) &&
        Objects.equals(this.explorable, relationForExpansionOptionsAllOf.explorable) &&
        Objects.equals(this.objectCount, relationForExpansionOptionsAllOf.objectCount) &&
        Objects.equals(this.objectCountAccuracy, relationForExpansionOptionsAllOf.objectCountAccuracy) &&
        Objects.equals(this.relations, relationForExpansionOptionsAllOf.relations);
  }

  @Override
  public int hashCode() {
    // Covers the same fields as equals, in a fixed order, so equal objects hash alike.
    return Objects.hash(direction, explorable, objectCount, objectCountAccuracy, relations);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Writes one labelled line per field; nested values pass through toIndentedString.
    sb.append("class RelationForExpansionOptionsAllOf {\n");
    sb.append("    direction: ").append(toIndentedString(direction)).append("\n");
    sb.append("    explorable: ").append(toIndentedString(explorable)).append("\n");
    sb.append("    objectCount: ").append(toIndentedString(objectCount)).append("\n");
    sb.append("    objectCountAccuracy: ").append(toIndentedString(objectCountAccuracy)).append("\n");
    sb.append("    relations: ").append(toIndentedString(relations)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Inserts four spaces after each line break, so every line of a nested value except the first
    // is pushed in under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
