/*
 * Holds eleven optional properties of a JSON object as a mutable bean. Jackson fills it through
 * the annotated fields, and callers build it either with the plain setters or with the chained
 * methods, which set a field and return this same object. Every list field starts as null and is
 * only created when the matching add...Item method is first called, so a getter returns null
 * rather than an empty list until something is set or added. equals, hashCode and toString all
 * read the same eleven fields, so a new field has to be added to all three to keep them
 * consistent.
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
 * Gives this type a logical name for Jackson when type information is written or read for
 * polymorphic values; it does not rename any of the JSON properties below.
 */
@JsonTypeName("NodeDTO_allOf")
public class NodeDTOAllOf {

  @JsonProperty("categoryIds")
  @Valid
  private List<List<String>> categoryIds = null;

  /**
   * Three levels of nesting: each item passed to addExcludeCategoryIdsItem is a list of string
   * lists.
   */
  @JsonProperty("excludeCategoryIds")
  @Valid
  private List<List<List<String>>> excludeCategoryIds = null;

  @JsonProperty("filter")
  @Valid
  private List<FiltersInner> filter = null;

  @JsonProperty("objectIds")
  @Valid
  private List<String> objectIds = null;

  @JsonProperty("histograms")
  @Valid
  private List<HistogramDTO> histograms = null;

  @JsonProperty("predecessorIds")
  @Valid
  private List<String> predecessorIds = null;

  /**
   * Boxed so that null can mean the value is absent; equals compares the numeric value through
   * Long.equals, not by reference.
   */
  @JsonProperty("objectCount")
  private Long objectCount;

  @JsonProperty("objectCountAccuracy")
  private String objectCountAccuracy;

  @JsonProperty("objects")
  @Valid
  private List<SemspectObjectDTO> objects = null;

  /**
   * A single nested object rather than a list, so it has no add method and can only be replaced
   * whole.
   */
  @JsonProperty("expansionOptions")
  private ExpansionOptionsDTO expansionOptions;

  @JsonProperty("expansions")
  @Valid
  private List<NodeExpansion> expansions = null;

  /**
   * Stores the caller's list itself, not a copy, so later add...Item calls append to that same
   * list; the list passed in must therefore accept add, and passing null clears the field.
   */
  public NodeDTOAllOf categoryIds(List<List<String>> categoryIds) {
    this.categoryIds = categoryIds;
    return this;
  }

  public NodeDTOAllOf addCategoryIdsItem(List<String> categoryIdsItem) {
    // The list is created only on the first add: on a fresh object, addCategoryIdsItem(["a","b"])
    // leaves categoryIds as [["a","b"]], a list of size one.
    if (this.categoryIds == null) {
      this.categoryIds = new ArrayList<List<String>>();
    }
    this.categoryIds.add(categoryIdsItem);
    return this;
  }

  /**
   * Get categoryIds
   * @return categoryIds
  */
  @Valid
  @Schema(name = "categoryIds", required = false)
  public List<List<String>> getCategoryIds() {
    // Returns the stored list itself, so changes made through it also change this object's equals
    // and hashCode results.
    return categoryIds;
  }

  public void setCategoryIds(List<List<String>> categoryIds) {
    this.categoryIds = categoryIds;
  }

  public NodeDTOAllOf excludeCategoryIds(List<List<List<String>>> excludeCategoryIds) {
    this.excludeCategoryIds = excludeCategoryIds;
    return this;
  }

  public NodeDTOAllOf addExcludeCategoryIdsItem(List<List<String>> excludeCategoryIdsItem) {
    if (this.excludeCategoryIds == null) {
      this.excludeCategoryIds = new ArrayList<List<List<String>>>();
    }
    this.excludeCategoryIds.add(excludeCategoryIdsItem);
    return this;
  }

  /**
   * Get excludeCategoryIds
   * @return excludeCategoryIds
  */
  @Valid
  @Schema(name = "excludeCategoryIds", required = false)
  public List<List<List<String>>> getExcludeCategoryIds() {
    return excludeCategoryIds;
  }

  public void setExcludeCategoryIds(List<List<List<String>>> excludeCategoryIds) {
    this.excludeCategoryIds = excludeCategoryIds;
  }

  public NodeDTOAllOf filter(List<FiltersInner> filter) {
    this.filter = filter;
    return this;
  }

  public NodeDTOAllOf addFilterItem(FiltersInner filterItem) {
    if (this.filter == null) {
      this.filter = new ArrayList<FiltersInner>();
    }
    this.filter.add(filterItem);
    return this;
  }

  /**
   * Get filter
   * @return filter
  */
  @Valid
  @Schema(name = "filter", required = false)
  public List<FiltersInner> getFilter() {
    return filter;
  }

  public void setFilter(List<FiltersInner> filter) {
    this.filter = filter;
  }

  public NodeDTOAllOf objectIds(List<String> objectIds) {
    this.objectIds = objectIds;
    return this;
  }

  public NodeDTOAllOf addObjectIdsItem(String objectIdsItem) {
    if (this.objectIds == null) {
      this.objectIds = new ArrayList<String>();
    }
    this.objectIds.add(objectIdsItem);
    return this;
  }

  /**
   * Get objectIds
   * @return objectIds
  */
  @Schema(name = "objectIds", required = false)
  public List<String> getObjectIds() {
    return objectIds;
  }

  public void setObjectIds(List<String> objectIds) {
    this.objectIds = objectIds;
  }

  public NodeDTOAllOf histograms(List<HistogramDTO> histograms) {
    this.histograms = histograms;
    return this;
  }

  public NodeDTOAllOf addHistogramsItem(HistogramDTO histogramsItem) {
    if (this.histograms == null) {
      this.histograms = new ArrayList<HistogramDTO>();
    }
    this.histograms.add(histogramsItem);
    return this;
  }

  /**
   * Get histograms
   * @return histograms
  */
  @Valid
  @Schema(name = "histograms", required = false)
  public List<HistogramDTO> getHistograms() {
    return histograms;
  }

  public void setHistograms(List<HistogramDTO> histograms) {
    this.histograms = histograms;
  }

  public NodeDTOAllOf predecessorIds(List<String> predecessorIds) {
    this.predecessorIds = predecessorIds;
    return this;
  }

  public NodeDTOAllOf addPredecessorIdsItem(String predecessorIdsItem) {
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

  /**
   * A scalar with no add method; each call replaces the previous value.
   */
  public NodeDTOAllOf objectCount(Long objectCount) {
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

  public NodeDTOAllOf objectCountAccuracy(String objectCountAccuracy) {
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

  public NodeDTOAllOf objects(List<SemspectObjectDTO> objects) {
    this.objects = objects;
    return this;
  }

  public NodeDTOAllOf addObjectsItem(SemspectObjectDTO objectsItem) {
    if (this.objects == null) {
      this.objects = new ArrayList<SemspectObjectDTO>();
    }
    this.objects.add(objectsItem);
    return this;
  }

  /**
   * Get objects
   * @return objects
  */
  @Valid
  @Schema(name = "objects", required = false)
  public List<SemspectObjectDTO> getObjects() {
    return objects;
  }

  public void setObjects(List<SemspectObjectDTO> objects) {
    this.objects = objects;
  }

  public NodeDTOAllOf expansionOptions(ExpansionOptionsDTO expansionOptions) {
    this.expansionOptions = expansionOptions;
    return this;
  }

  /**
   * Get expansionOptions
   * @return expansionOptions
  */
  @Valid
  @Schema(name = "expansionOptions", required = false)
  public ExpansionOptionsDTO getExpansionOptions() {
    return expansionOptions;
  }

  public void setExpansionOptions(ExpansionOptionsDTO expansionOptions) {
    this.expansionOptions = expansionOptions;
  }

  public NodeDTOAllOf expansions(List<NodeExpansion> expansions) {
    this.expansions = expansions;
    return this;
  }

  /**
   * Uses the same lazy creation as the other add methods: the first call allocates an ArrayList,
   * and later calls append in call order.
   */
  public NodeDTOAllOf addExpansionsItem(NodeExpansion expansionsItem) {
    if (this.expansions == null) {
      this.expansions = new ArrayList<NodeExpansion>();
    }
    this.expansions.add(expansionsItem);
    return this;
  }

  /**
   * Get expansions
   * @return expansions
  */
  @Valid
  @Schema(name = "expansions", required = false)
  public List<NodeExpansion> getExpansions() {
    return expansions;
  }

  public void setExpansions(List<NodeExpansion> expansions) {
    this.expansions = expansions;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
    // instance of this class, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NodeDTOAllOf nodeDTOAllOf = (NodeDTOAllOf) o;
    // Compares field by field with the null-safe Objects.equals. Two null lists are equal, but a
    // null list and an empty list are not, and lists compare element by element in order.
    return Objects.equals(this.categoryIds, nodeDTOAllOf.categoryIds) &&
        Objects.equals(this.excludeCategoryIds, nodeDTOAllOf.excludeCategoryIds) &&
        Objects.equals(this.filter, nodeDTOAllOf.filter) &&
        Objects.equals(this.objectIds, nodeDTOAllOf.objectIds) &&
        Objects.equals(this.histograms, nodeDTOAllOf.histograms) &&
        Objects.equals(this.predecessorIds, nodeDTOAllOf.predecessorIds) &&
        Objects.equals(this.objectCount, nodeDTOAllOf.objectCount) &&
        Objects.equals(this.objectCountAccuracy, nodeDTOAllOf.objectCountAccuracy) &&
        Objects.equals(this.objects, nodeDTOAllOf.objects) &&
        Objects.equals(this.expansionOptions, nodeDTOAllOf.expansionOptions) &&
        Objects.equals(this.expansions, nodeDTOAllOf.expansions);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects get equal hash codes; the
    // order of the arguments affects the resulting number.
    return Objects.hash(categoryIds, excludeCategoryIds, filter, objectIds, histograms, predecessorIds, objectCount, objectCountAccuracy, objects, expansionOptions, expansions);
  }

  @Override
  public String toString() {
    // Produces one labelled line per field between braces, passing each value through
    // toIndentedString so that nested multi-line values stay aligned.
    StringBuilder sb = new StringBuilder();
    sb.append("class NodeDTOAllOf {\n");
    sb.append("    categoryIds: ").append(toIndentedString(categoryIds)).append("\n");
    sb.append("    excludeCategoryIds: ").append(toIndentedString(excludeCategoryIds)).append("\n");
    sb.append("    filter: ").append(toIndentedString(filter)).append("\n");
    sb.append("    objectIds: ").append(toIndentedString(objectIds)).append("\n");
    sb.append("    histograms: ").append(toIndentedString(histograms)).append("\n");
    sb.append("    predecessorIds: ").append(toIndentedString(predecessorIds)).append("\n");
    sb.append("    objectCount: ").append(toIndentedString(objectCount)).append("\n");
    sb.append("    objectCountAccuracy: ").append(toIndentedString(objectCountAccuracy)).append("\n");
    sb.append("    objects: ").append(toIndentedString(objects)).append("\n");
    sb.append("    expansionOptions: ").append(toIndentedString(expansionOptions)).append("\n");
    sb.append("    expansions: ").append(toIndentedString(expansions)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing a NullPointerException.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first. For example, a nested value printing as "class X {\n
    // a: 1\n}" becomes "class X {\n        a: 1\n    }", so it sits one level deeper under its
    // label.
    return o.toString().replace("\n", "\n    ");
  }
}
