/*
 * Holds the two optional parts of a request body, a TreeStateNode and a CategoryConfigDTO, as a
 * mutable bean that Jackson binds. Both can be set through setters or through chained methods
 * returning the same object, and either may stay null. equals, hashCode and toString cover exactly
 * these two fields.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;

/**
 * Sets the logical type name Jackson uses for polymorphic handling; it does not affect the
 * property names.
 */
@JsonTypeName("updateNode_request")
public class UpdateNodeRequest {

  @JsonProperty("state")
  private TreeStateNode state;

  @JsonProperty("categoryConfig")
  private CategoryConfigDTO categoryConfig;

  /**
   * Returns this same object so that state and categoryConfig can be set in one chained
   * expression.
   */
  public UpdateNodeRequest state(TreeStateNode state) {
    this.state = state;
    return this;
  }

  /**
   * Get state
   * @return state
  */
  @Valid
  @Schema(name = "state", required = false)
  public TreeStateNode getState() {
    return state;
  }

  public void setState(TreeStateNode state) {
    this.state = state;
  }

  public UpdateNodeRequest categoryConfig(CategoryConfigDTO categoryConfig) {
    this.categoryConfig = categoryConfig;
    return this;
  }

  /**
   * Get categoryConfig
   * @return categoryConfig
  */
  @Valid
  @Schema(name = "categoryConfig", required = false)
  public CategoryConfigDTO getCategoryConfig() {
    return categoryConfig;
  }

  public void setCategoryConfig(CategoryConfigDTO categoryConfig) {
    this.categoryConfig = categoryConfig;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass equality excludes subclass instances, even when both fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UpdateNodeRequest updateNodeRequest = (UpdateNodeRequest) o;
    // Null-safe, so two requests that both lack a field still compare equal on that field.
    return Objects.equals(this.state, updateNodeRequest.state) &&
        Objects.equals(this.categoryConfig, updateNodeRequest.categoryConfig);
  }

  @Override
  public int hashCode() {
    return Objects.hash(state, categoryConfig);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateNodeRequest {\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    categoryConfig: ").append(toIndentedString(categoryConfig)).append("\n");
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
    // Indents the continuation lines of a nested value by four spaces so it stays aligned under
    // its label.
    return o.toString().replace("\n", "\n    ");
  }
}
