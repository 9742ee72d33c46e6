/*
 * Holds the body of a relation-details request: a tree state, a list of filters, a category
 * configuration and a list of selected field ids, each read from and written to JSON through its
 * @JsonProperty name. The two lists begin null, and their add methods create them lazily. The
 * fluent methods and setters store whatever reference they are given. equals, hashCode and
 * toString all cover the four properties, and equality also requires the same runtime class.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

@JsonTypeName("getRelationDetails_request")
public class GetRelationDetailsRequest {

  @JsonProperty("state")
  private TreeStateNode state;

  @JsonProperty("filter")
  @Valid
  private List<FiltersInner> filter = null;

  @JsonProperty("categoryConfig")
  private CategoryConfigDTO categoryConfig;

  @JsonProperty("selectedFieldIds")
  @Valid
  private List<String> selectedFieldIds = null;

  public GetRelationDetailsRequest state(TreeStateNode state) {
    this.state = state;
    return this;
  }

  /**
   * Get state
   * @return state
  **/
  @Valid
  @Schema(name = "state", required = false)
  public TreeStateNode getState() {
    return state;
  }

  public void setState(TreeStateNode state) {
    this.state = state;
  }

  /**
   * Replaces any list built up by addFilterItem; passing null returns it to the unset state.
   */
  public GetRelationDetailsRequest filter(List<FiltersInner> filter) {
    this.filter = filter;
    return this;
  }

  public GetRelationDetailsRequest addFilterItem(FiltersInner filterItem) {
    // The first call creates the list, so filter starts null and then holds one item after one
    // addFilterItem call.
    if (this.filter == null) {
      this.filter = new ArrayList<>();
    }
    this.filter.add(filterItem);
    return this;
  }

  /**
   * Get filter
   * @return filter
  **/
  @Valid
  @Schema(name = "filter", required = false)
  public List<FiltersInner> getFilter() {
    return filter;
  }

  public void setFilter(List<FiltersInner> filter) {
    this.filter = filter;
  }

  public GetRelationDetailsRequest categoryConfig(CategoryConfigDTO categoryConfig) {
    this.categoryConfig = categoryConfig;
    return this;
  }

  /**
   * Get categoryConfig
   * @return categoryConfig
  **/
  @Valid
  @Schema(name = "categoryConfig", required = false)
  public CategoryConfigDTO getCategoryConfig() {
    return categoryConfig;
  }

  public void setCategoryConfig(CategoryConfigDTO categoryConfig) {
    this.categoryConfig = categoryConfig;
  }

  public GetRelationDetailsRequest selectedFieldIds(List<String> selectedFieldIds) {
    this.selectedFieldIds = selectedFieldIds;
    return this;
  }

  public GetRelationDetailsRequest addSelectedFieldIdsItem(String selectedFieldIdsItem) {
    // Same lazy creation as the filter list: after addSelectedFieldIdsItem("a") and then ("b"),
    // the list is [a, b] in insertion order.
    if (this.selectedFieldIds == null) {
      this.selectedFieldIds = new ArrayList<>();
    }
    this.selectedFieldIds.add(selectedFieldIdsItem);
    return this;
  }

  /**
   * Get selectedFieldIds
   * @return selectedFieldIds
  **/
  @Schema(name = "selectedFieldIds", required = false)
  public List<String> getSelectedFieldIds() {
    return selectedFieldIds;
  }

  public void setSelectedFieldIds(List<String> selectedFieldIds) {
    this.selectedFieldIds = selectedFieldIds;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetRelationDetailsRequest getRelationDetailsRequest = (GetRelationDetailsRequest) o;
    // All four properties must match, and the list comparisons depend on element order.
    return Objects.equals(this.state, getRelationDetailsRequest.state) &&
        Objects.equals(this.filter, getRelationDetailsRequest.filter) &&
        Objects.equals(this.categoryConfig, getRelationDetailsRequest.categoryConfig) &&
        Objects.equals(this.selectedFieldIds, getRelationDetailsRequest.selectedFieldIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(state, filter, categoryConfig, selectedFieldIds);
  }


  @Override
  public String toString() {

    String sb = "class GetRelationDetailsRequest {\n" +
        "    state: " + toIndentedString(state) + "\n" +
        "    filter: " + toIndentedString(filter) + "\n" +
        "    categoryConfig: " + toIndentedString(categoryConfig) + "\n" +
        "    selectedFieldIds: " + toIndentedString(selectedFieldIds) + "\n" +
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
    // Keeps nested multi-line output, such as a filter element's description, indented four spaces
    // under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
