/*
 * Carries the error text and the id of the database that was not found, bound to JSON by Jackson
 * with null fields left out of the output. Each field has a fluent method that returns this for
 * chaining and a plain setter used when JSON is read. equals, hashCode and toString read both
 * fields.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The database does not exist.
 */
@Schema(name = "GetDatabase404Response", description = "The database does not exist.")
public class GetDatabase404Response {

  /**
   * Because of NON_NULL, a response with only error set is written as a JSON object holding just
   * the error key.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String error;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String databaseId;

  public GetDatabase404Response error(@Nullable String error) {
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

  public GetDatabase404Response databaseId(@Nullable String databaseId) {
    this.databaseId = databaseId;
    return this;
  }

  /**
   * Get databaseId
   *
   * @return databaseId
   */
  @Schema(name = "databaseId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("databaseId")
  public @Nullable String getDatabaseId() {
    return databaseId;
  }

  @JsonProperty("databaseId")
  public void setDatabaseId(@Nullable String databaseId) {
    this.databaseId = databaseId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class check means a subclass instance is never equal to this one, even with the
    // same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetDatabase404Response getDatabase404Response = (GetDatabase404Response) o;
    return Objects.equals(this.error, getDatabase404Response.error) &&
        Objects.equals(this.databaseId, getDatabase404Response.databaseId);
  }

  @Override
  public int hashCode() {
    // Built from the same two fields that equals compares, so equal objects keep equal hash codes.
    return Objects.hash(error, databaseId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetDatabase404Response {\n");
    sb.append("    error: ").append(toIndentedString(error)).append("\n");
    sb.append("    databaseId: ").append(toIndentedString(databaseId)).append("\n");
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
    // Indents every line after the first by four spaces, so "x\ny" becomes "x\n    y"; a null
    // field prints as null.
    return o.toString().replace("\n", "\n    ");
  }
}
