/*
 * Request body for creating a database, with two optional parts: a metadata object and a free-form
 * config map from string keys to arbitrary values. Unlike the models with an any-setter, it has no
 * catch-all for extra keys, so Jackson's handling of unknown top-level keys rests on the mapper's
 * configuration. Fluent methods and setters only assign, so a caller can chain new
 * DatabaseCreateDTO().metadata(m).config(c).
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request to create a database.
 */
@Schema(name = "DatabaseCreateDTO", description = "Request to create a database.")
public class DatabaseCreateDTO {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private DatabaseCreateDTOMetadata metadata;

  /**
   * config(...) and setConfig store the given map itself, not a copy, so later changes to that map
   * show through this object.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private Map<String, Object> config;

  /**
   * Returns this so calls chain; a null argument clears metadata, and NON_NULL then leaves it out
   * of the output.
   */
  public DatabaseCreateDTO metadata(@Nullable DatabaseCreateDTOMetadata metadata) {
    this.metadata = metadata;
    return this;
  }

  /**
   * Get metadata
   *
   * @return metadata
   */
  @Schema(name = "metadata", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("metadata")
  public @Nullable DatabaseCreateDTOMetadata getMetadata() {
    return metadata;
  }

  @JsonProperty("metadata")
  public void setMetadata(@Nullable DatabaseCreateDTOMetadata metadata) {
    this.metadata = metadata;
  }

  public DatabaseCreateDTO config(@Nullable Map<String, Object> config) {
    this.config = config;
    return this;
  }

  /**
   * Get config
   *
   * @return config
   */
  @Schema(name = "config", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("config")
  public @Nullable Map<String, Object> getConfig() {
    return config;
  }

  @JsonProperty("config")
  public void setConfig(@Nullable Map<String, Object> config) {
    this.config = config;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatabaseCreateDTO databaseCreateDTO = (DatabaseCreateDTO) o;
    // Maps compare by their entries, so two requests with the same config content are equal even
    // when each uses a different Map implementation.
    return Objects.equals(this.metadata, databaseCreateDTO.metadata) &&
        Objects.equals(this.config, databaseCreateDTO.config);
  }

  @Override
  public int hashCode() {
    return Objects.hash(metadata, config);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DatabaseCreateDTO {\n");
    sb.append("    metadata: ").append(toIndentedString(metadata)).append("\n");
    sb.append("    config: ").append(toIndentedString(config)).append("\n");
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
    // A metadata object's multi-line toString output is indented here, so its inner lines nest
    // under the "metadata:" label.
    return o.toString().replace("\n", "\n    ");
  }
}
