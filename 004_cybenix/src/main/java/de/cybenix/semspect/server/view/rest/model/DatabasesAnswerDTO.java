/*
 * Response listing databases as DatabaseMetaInfoDTO entries, each of which carries only free-form
 * keys. The list may be set whole, or grown with addDatabasesItem, which creates an ArrayList on
 * its first call.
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
 * List of all databases.
 */
@Schema(name = "DatabasesAnswerDTO", description = "List of all databases.")
public class DatabasesAnswerDTO {

  /**
   * Left out of the JSON while null, so an answer with no list set or added yet serializes as {}.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<DatabaseMetaInfoDTO> databases;

  public DatabasesAnswerDTO databases(@Nullable List<DatabaseMetaInfoDTO> databases) {
    this.databases = databases;
    return this;
  }

  /**
   * Appends entries in call order; the first call on a fresh answer creates the list, so adding
   * one entry yields a one-element list.
   */
  public DatabasesAnswerDTO addDatabasesItem(DatabaseMetaInfoDTO databasesItem) {
    if (this.databases == null) {
      this.databases = new ArrayList<>();
    }
    this.databases.add(databasesItem);
    return this;
  }

  /**
   * Get databases
   *
   * @return databases
   */
  @Schema(name = "databases", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("databases")
  public @Nullable List<DatabaseMetaInfoDTO> getDatabases() {
    return databases;
  }

  @JsonProperty("databases")
  public void setDatabases(@Nullable List<DatabaseMetaInfoDTO> databases) {
    this.databases = databases;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatabasesAnswerDTO databasesAnswerDTO = (DatabasesAnswerDTO) o;
    // Compares the lists element by element in order, using DatabaseMetaInfoDTO.equals, which
    // compares the entries' additional-properties maps.
    return Objects.equals(this.databases, databasesAnswerDTO.databases);
  }

  @Override
  public int hashCode() {
    return Objects.hash(databases);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DatabasesAnswerDTO {\n");
    sb.append("    databases: ").append(toIndentedString(databases)).append("\n");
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
