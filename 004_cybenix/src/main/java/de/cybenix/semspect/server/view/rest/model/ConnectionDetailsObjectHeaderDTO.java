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
 * Header of an object column of the connection details; side names the end of the connection.
 */
@Schema(name = "ConnectionDetailsObjectHeaderDTO", description = "Header of an object column of the connection details; side names the end of the connection.")
public class ConnectionDetailsObjectHeaderDTO implements ConnectionDetailsDTOHeadersInner {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String side;

  private Map<String, Object> additionalProperties;

  public ConnectionDetailsObjectHeaderDTO side(@Nullable String side) {
    this.side = side;
    return this;
  }

  /**
   * Get side
   *
   * @return side
   */
  @Schema(name = "side", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("side")
  public @Nullable String getSide() {
    return side;
  }

  @JsonProperty("side")
  public void setSide(@Nullable String side) {
    this.side = side;
  }

  /**
   * Jackson routes every JSON key without a field of its own here, so the whole object is kept
   * when it is read and written again.
   */
  @JsonAnySetter
  public ConnectionDetailsObjectHeaderDTO putAdditionalProperty(String key, Object value) {
    if (this.additionalProperties == null) {
      this.additionalProperties = new HashMap<>();
    }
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
    return additionalProperties;
  }

  public Object getAdditionalProperty(String key) {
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
    ConnectionDetailsObjectHeaderDTO connectionDetailsObjectHeaderDTO = (ConnectionDetailsObjectHeaderDTO) o;
    return Objects.equals(this.side, connectionDetailsObjectHeaderDTO.side) &&
        Objects.equals(this.additionalProperties, connectionDetailsObjectHeaderDTO.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(side, additionalProperties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConnectionDetailsObjectHeaderDTO {\n");
    sb.append("    side: ").append(toIndentedString(side)).append("\n");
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
