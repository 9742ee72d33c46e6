/*
 * Holds two flat string lists and a count as a mutable bean for JSON binding. It can be built
 * through setters or through chained methods that return the same object. Both lists stay null
 * until they are set or their first item is added. equals, hashCode and toString use all three
 * fields.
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
 * Gives the type a logical name for Jackson polymorphic handling; the JSON property names come
 * from the field annotations.
 */
@JsonTypeName("SemspectObjectDTO_allOf")

public class SemspectObjectDTOAllOf {

  /**
   * A flat list of strings, unlike the nested lists in NodeDTOAllOf, so each add call appends a
   * single id.
   */
  @JsonProperty("categoryIds")
  @Valid
  private List<String> categoryIds = null;

  @JsonProperty("predecessorIds")
  @Valid
  private List<String> predecessorIds = null;

  /**
   * Kept separately from predecessorIds: adding or setting ids does not change this count, so
   * callers must keep the two consistent themselves.
   */
  @JsonProperty("predecessorCount")
  private Long predecessorCount;

  public SemspectObjectDTOAllOf categoryIds(List<String> categoryIds) {
    this.categoryIds = categoryIds;
    return this;
  }

  /**
   * Creates the list lazily; on a fresh object, addCategoryIdsItem("a") then
   * addCategoryIdsItem("b") gives ["a","b"].
   */
  public SemspectObjectDTOAllOf addCategoryIdsItem(String categoryIdsItem) {
    if (this.categoryIds == null) {
      this.categoryIds = new ArrayList<String>();
    }
    this.categoryIds.add(categoryIdsItem);
    return this;
  }

  /**
   * Get categoryIds
   * @return categoryIds
  */
  @Schema(name = "categoryIds", required = false)
  public List<String> getCategoryIds() {
    return categoryIds;
  }

  public void setCategoryIds(List<String> categoryIds) {
    this.categoryIds = categoryIds;
  }

  /**
   * Stores the passed list itself, which must accept add if addPredecessorIdsItem is called
   * afterwards; passing null resets the field.
   */
  public SemspectObjectDTOAllOf predecessorIds(List<String> predecessorIds) {
    this.predecessorIds = predecessorIds;
    return this;
  }

  public SemspectObjectDTOAllOf addPredecessorIdsItem(String predecessorIdsItem) {
    if (this.predecessorIds == null) {
      this.predecessorIds = new ArrayList<String>();
    }
    this.predecessorIds.add(predecessorIdsItem);
    return this;
  }

  /**
   * Get predecessorIds
   * @return predecessorIds
  */
  @Schema(name = "predecessorIds", required = false)
  public List<String> getPredecessorIds() {
    return predecessorIds;
  }

  public void setPredecessorIds(List<String> predecessorIds) {
    this.predecessorIds = predecessorIds;
  }

  public SemspectObjectDTOAllOf predecessorCount(Long predecessorCount) {
    this.predecessorCount = predecessorCount;
    return this;
  }

  /**
   * Get predecessorCount
   * @return predecessorCount
  */
  @Schema(name = "predecessorCount", required = false)
  public Long getPredecessorCount() {
    return predecessorCount;
  }

  public void setPredecessorCount(Long predecessorCount) {
    this.predecessorCount = predecessorCount;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass comparison means a subclass instance is never equal, even with the same field
    // values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SemspectObjectDTOAllOf semspectObjectDTOAllOf = (SemspectObjectDTOAllOf) o;
    // Null-safe comparison; a null list and an empty list count as different, and list order
    // matters.
    return Objects.equals(this.categoryIds, semspectObjectDTOAllOf.categoryIds) &&
        Objects.equals(this.predecessorIds, semspectObjectDTOAllOf.predecessorIds) &&
        Objects.equals(this.predecessorCount, semspectObjectDTOAllOf.predecessorCount);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, keeping hashCode consistent with equals.
    return Objects.hash(categoryIds, predecessorIds, predecessorCount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SemspectObjectDTOAllOf {\n");
    sb.append("    categoryIds: ").append(toIndentedString(categoryIds)).append("\n");
    sb.append("    predecessorIds: ").append(toIndentedString(predecessorIds)).append("\n");
    sb.append("    predecessorCount: ").append(toIndentedString(predecessorCount)).append("\n");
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
    // Shifts every line after the first by four spaces so that nested text lines up under its
    // label.
    return o.toString().replace("\n", "\n    ");
  }
}
