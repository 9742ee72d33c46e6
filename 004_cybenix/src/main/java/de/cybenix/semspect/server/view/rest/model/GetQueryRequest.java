/*
 * Carries one optional tree state for a query request. Jackson maps the "state" key through the
 * annotated getter and setter and leaves it out of written JSON while it is null. equals, hashCode
 * and toString depend only on this field.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request with a tree state.
 */
@Schema(name = "GetQueryRequest", description = "Request with a tree state.")
public class GetQueryRequest {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private TreeStateNode state;

  /**
   * Returns this so construction can chain, e.g. new GetQueryRequest().state(node).
   */
  public GetQueryRequest state(@Nullable TreeStateNode state) {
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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetQueryRequest getQueryRequest = (GetQueryRequest) o;
    // Defers to TreeStateNode's own equals; two requests whose state is null are equal.
    return Objects.equals(this.state, getQueryRequest.state);
  }

  @Override
  public int hashCode() {
    return Objects.hash(state);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetQueryRequest {\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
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
