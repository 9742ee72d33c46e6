/*
 * Holds the two optional inputs of a dossier request: a list of category id lists and a category
 * configuration. Jackson reads and writes both through the annotated getters and setters. The
 * fluent methods return this so a request can be built in one chain. equals, hashCode and toString
 * all depend on exactly these two fields.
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
 * Request for the dossier of an object.
 */
@Schema(name = "GetObjectDossierRequest", description = "Request for the dossier of an object.")
public class GetObjectDossierRequest {

  /**
   * Left out of written JSON while null, so an unset list and an absent key look the same to a
   * reader; an empty list is still written as [].
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<List<String>> categoryIds;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private CategoryConfigDTO categoryConfig;

  /**
   * Replaces the whole list, null included, and returns this so calls chain, e.g. new
   * GetObjectDossierRequest().categoryIds(ids).categoryConfig(cfg).
   */
  public GetObjectDossierRequest categoryIds(@Nullable List<List<String>> categoryIds) {
    this.categoryIds = categoryIds;
    return this;
  }

  /**
   * Creates an ArrayList on first use while the list is null, then appends. If an unmodifiable
   * list such as List.of(...) was set earlier, add throws UnsupportedOperationException.
   */
  public GetObjectDossierRequest addCategoryIdsItem(List<String> categoryIdsItem) {
    if (this.categoryIds == null) {
      this.categoryIds = new ArrayList<>();
    }
    this.categoryIds.add(categoryIdsItem);
    return this;
  }

  /**
   * Get categoryIds
   *
   * @return categoryIds
   */
  @Schema(name = "categoryIds", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("categoryIds")
  public @Nullable List<List<String>> getCategoryIds() {
    return categoryIds;
  }

  @JsonProperty("categoryIds")
  public void setCategoryIds(@Nullable List<List<String>> categoryIds) {
    this.categoryIds = categoryIds;
  }

  public GetObjectDossierRequest categoryConfig(@Nullable CategoryConfigDTO categoryConfig) {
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
   * Two requests match when both fields are equal by value; nested lists compare element by
   * element, so two separate lists each holding ["a","b"] count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetObjectDossierRequest getObjectDossierRequest = (GetObjectDossierRequest) o;
    return Objects.equals(this.categoryIds, getObjectDossierRequest.categoryIds) &&
        Objects.equals(this.categoryConfig, getObjectDossierRequest.categoryConfig);
  }

  /**
   * Hashes the same two fields that equals compares, so equal requests always get equal hash
   * codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(categoryIds, categoryConfig);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetObjectDossierRequest {\n");
    sb.append("    categoryIds: ").append(toIndentedString(categoryIds)).append("\n");
    sb.append("    categoryConfig: ").append(toIndentedString(categoryConfig)).append("\n");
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
    // Indents each later line of the value's text by four spaces, e.g. "x\ny" becomes "x\n    y",
    // so a multi-line categoryConfig stays inside this block.
    return o.toString().replace("\n", "\n    ");
  }
}
