/*
 * Response body for a locked database that cannot be deleted, holding two optional strings: an
 * error text and an operationId. Each field has a fluent method, a getter and a setter, and each
 * of these is a plain assignment or read. Both fields are left out of the JSON while null.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The database is locked and cannot be deleted.
 */
@Schema(name = "DeleteDatabase423Response", description = "The database is locked and cannot be deleted.")
public class DeleteDatabase423Response {

  /**
   * Nullable and omitted when null, so a response built with only operationId serializes with just
   * that key.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String error;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String operationId;

  /**
   * Returns this so both fields can be set in one expression, e.g. new
   * DeleteDatabase423Response().error(e).operationId(id).
   */
  public DeleteDatabase423Response error(@Nullable String error) {
    this.error = error;
    return this;
  }

  /**
   * Get error
   *
   * @return error
   */
  @Schema(name = "error", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("error")
  public @Nullable String getError() {
    return error;
  }

  @JsonProperty("error")
  public void setError(@Nullable String error) {
    this.error = error;
  }

  public DeleteDatabase423Response operationId(@Nullable String operationId) {
    this.operationId = operationId;
    return this;
  }

  /**
   * Get operationId
   *
   * @return operationId
   */
  @Schema(name = "operationId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("operationId")
  public @Nullable String getOperationId() {
    return operationId;
  }

  @JsonProperty("operationId")
  public void setOperationId(@Nullable String operationId) {
    this.operationId = operationId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeleteDatabase423Response deleteDatabase423Response = (DeleteDatabase423Response) o;
    // Two responses are equal only when both error and operationId match, with null counting as
    // equal to null.
    return Objects.equals(this.error, deleteDatabase423Response.error) &&
        Objects.equals(this.operationId, deleteDatabase423Response.operationId);
  }

  @Override
  public int hashCode() {
    // Matches equals by hashing the same two fields.
    return Objects.hash(error, operationId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeleteDatabase423Response {\n");
    sb.append("    error: ").append(toIndentedString(error)).append("\n");
    sb.append("    operationId: ").append(toIndentedString(operationId)).append("\n");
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
