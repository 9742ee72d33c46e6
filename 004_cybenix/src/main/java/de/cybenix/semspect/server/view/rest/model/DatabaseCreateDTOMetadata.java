/*
 * Metadata for a database to create: two optional named strings, databaseCaption and
 * contentDescription, plus any other JSON keys. Jackson routes those other keys to the any-setter
 * and writes them back beside the named fields through the any-getter. The named fields are set
 * either fluently or through setters, and neither path touches the extra map;
 * putAdditionalProperty is the only method that fills it. Equality, hash and toString take all
 * three fields into account.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Metadata of a database to create; keys without a field of their own are further metadata.
 */
@Schema(name = "DatabaseCreateDTOMetadata", description = "Metadata of a database to create; keys without a field of their own are further metadata.")
public class DatabaseCreateDTOMetadata {

  /**
   * Omitted from output while null, so a request without a caption is written back without gaining
   * a "databaseCaption": null entry.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String databaseCaption;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String contentDescription;

  /**
   * Holds the extra metadata keys; it is null until the first putAdditionalProperty call.
   */
  private Map<String, Object> additionalProperties;

  /**
   * Returns this for chaining, e.g. new
   * DatabaseCreateDTOMetadata().databaseCaption("c").contentDescription("d").
   */
  public DatabaseCreateDTOMetadata databaseCaption(@Nullable String databaseCaption) {
    this.databaseCaption = databaseCaption;
    return this;
  }

  /**
   * Get databaseCaption
   *
   * @return databaseCaption
   */
  @Schema(name = "databaseCaption", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("databaseCaption")
  public @Nullable String getDatabaseCaption() {
    return databaseCaption;
  }

  @JsonProperty("databaseCaption")
  public void setDatabaseCaption(@Nullable String databaseCaption) {
    this.databaseCaption = databaseCaption;
  }

  public DatabaseCreateDTOMetadata contentDescription(@Nullable String contentDescription) {
    this.contentDescription = contentDescription;
    return this;
  }

  /**
   * Get contentDescription
   *
   * @return contentDescription
   */
  @Schema(name = "contentDescription", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("contentDescription")
  public @Nullable String getContentDescription() {
    return contentDescription;
  }

  @JsonProperty("contentDescription")
  public void setContentDescription(@Nullable String contentDescription) {
    this.contentDescription = contentDescription;
  }

  /**
   * Jackson routes every JSON key without a field of its own here, so the whole object is kept
   * when it is read and written again.
   */
  @JsonAnySetter
  public DatabaseCreateDTOMetadata putAdditionalProperty(String key, Object value) {
    // The map is created on first use, so getAdditionalProperties returns null for an instance
    // that never received an extra key.
    if (this.additionalProperties == null) {
      this.additionalProperties = new HashMap<>();
    }
    // A key put twice keeps only its last value. When reading JSON, Jackson binds the keys
    // databaseCaption and contentDescription to their fields and does not send them here.
    this.additionalProperties.put(key, value);
    return this;
  }

  /**
   * Any additional properties
   *
   * @return additionalProperties
   */
  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    // Returns the map itself, not a copy, so changes a caller makes to it alter this object; the
    // result is null if nothing was put.
    return additionalProperties;
  }

  public Object getAdditionalProperty(String key) {
    // Without this check, a lookup on an instance with no extra keys would throw a
    // NullPointerException.
    if (this.additionalProperties == null) {
      return null;
    }
    return this.additionalProperties.get(key);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatabaseCreateDTOMetadata databaseCreateDTOMetadata = (DatabaseCreateDTOMetadata) o;
    // All three fields must match, so an extra key present in only one instance makes the two
    // unequal even when caption and description agree.
    return Objects.equals(this.databaseCaption, databaseCreateDTOMetadata.databaseCaption) &&
        Objects.equals(this.contentDescription, databaseCreateDTOMetadata.contentDescription) &&
        Objects.equals(this.additionalProperties, databaseCreateDTOMetadata.additionalProperties);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts null fields, so an empty instance still hashes without error.
    return Objects.hash(databaseCaption, contentDescription, additionalProperties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DatabaseCreateDTOMetadata {\n");
    sb.append("    databaseCaption: ").append(toIndentedString(databaseCaption)).append("\n");
    sb.append("    contentDescription: ").append(toIndentedString(contentDescription)).append("\n");
    sb.append("    additionalProperties: ").append(toIndentedString(additionalProperties)).append("\n");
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
