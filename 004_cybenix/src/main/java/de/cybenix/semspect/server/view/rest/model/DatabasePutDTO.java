/*
 * Request body for replacing a database's content: an optional list of data source strings and an
 * optional content description. The list can be given whole through dataSources or setDataSources.
 * It can also be built one entry at a time through addDataSourcesItem, which creates the list on
 * first use. There is no any-setter, so only these two keys bind to fields.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Request to replace the content of a database.
 */
@Schema(name = "DatabasePutDTO", description = "Request to replace the content of a database.")
public class DatabasePutDTO {

  /**
   * Null means no list was given, and the key is left out of the JSON; an empty list is a
   * different case and is written as [].
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<String> dataSources;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String contentDescription;

  /**
   * Stores the given list itself, so a later addDataSourcesItem appends to the caller's list; if
   * that list is immutable, the add throws UnsupportedOperationException.
   */
  public DatabasePutDTO dataSources(@Nullable List<String> dataSources) {
    this.dataSources = dataSources;
    return this;
  }

  public DatabasePutDTO addDataSourcesItem(String dataSourcesItem) {
    // Creates an ArrayList on the first add, e.g. calls with "a" then "b" on a fresh instance
    // yield ["a", "b"].
    if (this.dataSources == null) {
      this.dataSources = new ArrayList<>();
    }
    // Duplicates and null items are not filtered; each call appends one entry.
    this.dataSources.add(dataSourcesItem);
    return this;
  }

  /**
   * Get dataSources
   *
   * @return dataSources
   */
  @Schema(name = "dataSources", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("dataSources")
  public @Nullable List<String> getDataSources() {
    return dataSources;
  }

  @JsonProperty("dataSources")
  public void setDataSources(@Nullable List<String> dataSources) {
    this.dataSources = dataSources;
  }

  public DatabasePutDTO contentDescription(@Nullable String contentDescription) {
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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatabasePutDTO databasePutDTO = (DatabasePutDTO) o;
    // List equality depends on order, so ["a","b"] and ["b","a"] make two requests unequal.
    return Objects.equals(this.dataSources, databasePutDTO.dataSources) &&
        Objects.equals(this.contentDescription, databasePutDTO.contentDescription);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dataSources, contentDescription);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DatabasePutDTO {\n");
    sb.append("    dataSources: ").append(toIndentedString(dataSources)).append("\n");
    sb.append("    contentDescription: ").append(toIndentedString(contentDescription)).append("\n");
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
