/*
 * Request body carrying an optional tree state node and an optional category configuration, both
 * nested objects that Jackson reads and writes under the keys state and categoryConfig. Either
 * part may be absent: each field is null until set, and NON_NULL drops it from the written JSON.
 * Callers can build a request in one chain with the fluent state and categoryConfig methods, which
 * return this.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request to expand or update a node.
 */
@Schema(name = "ExpandNodeRequest", description = "Request to expand or update a node.")
public class ExpandNodeRequest {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private TreeStateNode state;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private CategoryConfigDTO categoryConfig;

  public ExpandNodeRequest state(@Nullable TreeStateNode state) {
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
   * Replaces any earlier configuration; passing null clears it, and the key is then omitted when
   * serialized.
   */
  public ExpandNodeRequest categoryConfig(@Nullable CategoryConfigDTO categoryConfig) {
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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExpandNodeRequest expandNodeRequest = (ExpandNodeRequest) o;
    // Equality delegates to the nested objects' own equals, and a null field is equal only to
    // null.
    return Objects.equals(this.state, expandNodeRequest.state) &&
        Objects.equals(this.categoryConfig, expandNodeRequest.categoryConfig);
  }

  @Override
  public int hashCode() {
    // Combines the nested objects' hash codes in the same order equals compares them, so equal
    // requests hash alike.
    return Objects.hash(state, categoryConfig);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExpandNodeRequest {\n");
    // Nested toString output is indented by toIndentedString so its lines sit under this object's
    // labels, and a missing part prints as null.
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
