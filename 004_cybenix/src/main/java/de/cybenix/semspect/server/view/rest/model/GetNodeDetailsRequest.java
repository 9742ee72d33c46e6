/*
 * Gathers the inputs for a node details query: a tree state node, a list of table filters, a
 * category configuration and the ids of the fields to select, all optional and bound by Jackson.
 * Null fields are left out of the written JSON. Each list field can be set whole or grown one item
 * at a time. equals, hashCode and toString each walk all four fields in the same order.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request for the details of a node.
 */
@Schema(name = "GetNodeDetailsRequest", description = "Request for the details of a node.")
public class GetNodeDetailsRequest {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private TreeStateNode state;

  /**
   * Items are typed only by the member-less FiltersInner interface, so code that reads an item
   * must cast it to its concrete filter class to use it.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<FiltersInner> filter;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private CategoryConfigDTO categoryConfig;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<String> selectedFieldIds;

  public GetNodeDetailsRequest state(@Nullable TreeStateNode state) {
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
   * Keeps the caller's list by reference, so later changes to it show here and addFilterItem
   * appends into it.
   */
  public GetNodeDetailsRequest filter(@Nullable List<FiltersInner> filter) {
    this.filter = filter;
    return this;
  }

  public GetNodeDetailsRequest addFilterItem(FiltersInner filterItem) {
    // The list is created on the first add, so a null filter becomes a one-item list; a list
    // passed in unmodifiable makes add throw instead.
    if (this.filter == null) {
      this.filter = new ArrayList<>();
    }
    this.filter.add(filterItem);
    return this;
  }

  /**
   * Get filter
   *
   * @return filter
   */
  @Schema(name = "filter", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("filter")
  public @Nullable List<FiltersInner> getFilter() {
    return filter;
  }

  @JsonProperty("filter")
  public void setFilter(@Nullable List<FiltersInner> filter) {
    this.filter = filter;
  }

  public GetNodeDetailsRequest categoryConfig(@Nullable CategoryConfigDTO categoryConfig) {
    this.categoryConfig = categoryConfig;
    return this;
  }

  /**
   * Get categoryConfig
   *
   * @return categoryConfig
   */
  @Schema(name = "categoryConfig", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("categoryConfig")
  public @Nullable CategoryConfigDTO getCategoryConfig() {
    return categoryConfig;
  }

  @JsonProperty("categoryConfig")
  public void setCategoryConfig(@Nullable CategoryConfigDTO categoryConfig) {
    this.categoryConfig = categoryConfig;
  }

  /**
   * As with filter, the list is stored without copying.
   */
  public GetNodeDetailsRequest selectedFieldIds(@Nullable List<String> selectedFieldIds) {
    this.selectedFieldIds = selectedFieldIds;
    return this;
  }

  /**
   * Same lazy creation as addFilterItem: adding "f1" then "f2" to a fresh request leaves
   * selectedFieldIds as [f1, f2], because ArrayList keeps call order.
   */
  public GetNodeDetailsRequest addSelectedFieldIdsItem(String selectedFieldIdsItem) {
    if (this.selectedFieldIds == null) {
      this.selectedFieldIds = new ArrayList<>();
    }
    this.selectedFieldIds.add(selectedFieldIdsItem);
    return this;
  }

  /**
   * Get selectedFieldIds
   *
   * @return selectedFieldIds
   */
  @Schema(name = "selectedFieldIds", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("selectedFieldIds")
  public @Nullable List<String> getSelectedFieldIds() {
    return selectedFieldIds;
  }

  @JsonProperty("selectedFieldIds")
  public void setSelectedFieldIds(@Nullable List<String> selectedFieldIds) {
    this.selectedFieldIds = selectedFieldIds;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetNodeDetailsRequest getNodeDetailsRequest = (GetNodeDetailsRequest) o;
    // Lists compare element by element in order, so the same filters in a different order make the
    // requests unequal.
    return Objects.equals(this.state, getNodeDetailsRequest.state) &&
        Objects.equals(this.filter, getNodeDetailsRequest.filter) &&
        Objects.equals(this.categoryConfig, getNodeDetailsRequest.categoryConfig) &&
        Objects.equals(this.selectedFieldIds, getNodeDetailsRequest.selectedFieldIds);
  }

  @Override
  public int hashCode() {
    // Hashes the four fields that equals compares, in the same order; both must change together
    // when a field is added.
    return Objects.hash(state, filter, categoryConfig, selectedFieldIds);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetNodeDetailsRequest {\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    filter: ").append(toIndentedString(filter)).append("\n");
    sb.append("    categoryConfig: ").append(toIndentedString(categoryConfig)).append("\n");
    sb.append("    selectedFieldIds: ").append(toIndentedString(selectedFieldIds)).append("\n");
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
    // Nested objects and lists print through their own toString, with each following line indented
    // four spaces; null fields print as null.
    return o.toString().replace("\n", "\n    ");
  }
}
