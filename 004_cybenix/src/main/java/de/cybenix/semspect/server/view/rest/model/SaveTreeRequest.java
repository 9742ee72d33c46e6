/*
 * Describes the JSON body sent to save an exploration: a label, a description, a target folder id
 * and the exploration's tree state. All four are optional, and Jackson writes only those that are
 * not null. Each field has a chaining method and a plain setter that store the same value.
 * Equality and hashing cover all four fields, and for state they rely on TreeStateNode's own
 * comparison of its property map.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request to save an exploration.
 */
@Schema(name = "SaveTreeRequest", description = "Request to save an exploration.")
public class SaveTreeRequest {

  /**
   * NON_NULL on each field means an unset value is left out of the written JSON entirely, not sent
   * as null.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String label;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String description;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String folderId;

  /**
   * The tree state is a nested TreeStateNode, which keeps its whole content in a map of arbitrary
   * keys, so this one field carries the full tree.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private TreeStateNode state;

  public SaveTreeRequest label(@Nullable String label) {
    this.label = label;
    return this;
  }

  /**
   * Get label
   *
   * @return label
   */
  @Schema(name = "label", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("label")
  public @Nullable String getLabel() {
    return label;
  }

  @JsonProperty("label")
  public void setLabel(@Nullable String label) {
    this.label = label;
  }

  public SaveTreeRequest description(@Nullable String description) {
    this.description = description;
    return this;
  }

  /**
   * Get description
   *
   * @return description
   */
  @Schema(name = "description", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("description")
  public @Nullable String getDescription() {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  public SaveTreeRequest folderId(@Nullable String folderId) {
    this.folderId = folderId;
    return this;
  }

  /**
   * Get folderId
   *
   * @return folderId
   */
  @Schema(name = "folderId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("folderId")
  public @Nullable String getFolderId() {
    return folderId;
  }

  @JsonProperty("folderId")
  public void setFolderId(@Nullable String folderId) {
    this.folderId = folderId;
  }

  /**
   * Stores the node reference as given, so later changes to that node also show up in this
   * request.
   */
  public SaveTreeRequest state(@Nullable TreeStateNode state) {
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
    SaveTreeRequest saveTreeRequest = (SaveTreeRequest) o;
    // Two requests are equal only when all four fields match, and two distinct state nodes count
    // as the same when their property maps are equal.
    return Objects.equals(this.label, saveTreeRequest.label) &&
        Objects.equals(this.description, saveTreeRequest.description) &&
        Objects.equals(this.folderId, saveTreeRequest.folderId) &&
        Objects.equals(this.state, saveTreeRequest.state);
  }

  @Override
  public int hashCode() {
    // The hash is built from the same four fields that equals compares, which keeps it consistent
    // with equals.
    return Objects.hash(label, description, folderId, state);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SaveTreeRequest {\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    folderId: ").append(toIndentedString(folderId)).append("\n");
    // TreeStateNode's own toString spans several lines, so the indent helper shifts its inner
    // lines four spaces to sit under the state label.
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Returns the text null for an unset field instead of calling toString on a null reference.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
