/*
 * Wraps one optional category configuration as a request body bound by Jackson. A null
 * configuration is left out of the written JSON, and equals, hashCode and toString all defer to
 * that one object.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request with the category configuration.
 */
@Schema(name = "GetInfoRequest", description = "Request with the category configuration.")
public class GetInfoRequest {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private CategoryConfigDTO categoryConfig;

  /**
   * Stores the given object as it is and returns this, so the call can be chained right after
   * construction.
   */
  public GetInfoRequest categoryConfig(@Nullable CategoryConfigDTO categoryConfig) {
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
    GetInfoRequest getInfoRequest = (GetInfoRequest) o;
    // Equality rests wholly on the configuration's own equals, and two requests that both hold
    // null are equal.
    return Objects.equals(this.categoryConfig, getInfoRequest.categoryConfig);
  }

  @Override
  public int hashCode() {
    return Objects.hash(categoryConfig);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetInfoRequest {\n");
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
    // The configuration's multi-line toString gets four spaces on each following line so it nests
    // inside the class block; null prints as null.
    return o.toString().replace("\n", "\n    ");
  }
}
