/*
 * Holds the label, parent id and element id list sent to create or update a folder, as a
 * Jackson-bound bean whose null fields are left out of the written JSON. Fluent methods and plain
 * setters write the same fields, so either style builds a request, and equals, hashCode and
 * toString all read those three fields.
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
 * Request to create or update a folder of saved explorations.
 */
@Schema(name = "FolderRequestDTO", description = "Request to create or update a folder of saved explorations.")
public class FolderRequestDTO {

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String label;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private String parentId;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @Nullable
  private List<String> elements;

  public FolderRequestDTO label(@Nullable String label) {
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

  public FolderRequestDTO parentId(@Nullable String parentId) {
    this.parentId = parentId;
    return this;
  }

  /**
   * Get parentId
   *
   * @return parentId
   */
  @Schema(name = "parentId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("parentId")
  public @Nullable String getParentId() {
    return parentId;
  }

  @JsonProperty("parentId")
  public void setParentId(@Nullable String parentId) {
    this.parentId = parentId;
  }

  /**
   * The given list is stored by reference, not copied, so later changes to the caller's list show
   * here and addElementsItem appends into that same list.
   */
  public FolderRequestDTO elements(@Nullable List<String> elements) {
    this.elements = elements;
    return this;
  }

  public FolderRequestDTO addElementsItem(String elementsItem) {
    // The list is created on the first add, so addElementsItem("a") on a fresh request gives a
    // one-item list; if the stored list was passed in unmodifiable, add throws instead.
    if (this.elements == null) {
      this.elements = new ArrayList<>();
    }
    this.elements.add(elementsItem);
    return this;
  }

  /**
   * Get elements
   *
   * @return elements
   */
  @Schema(name = "elements", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("elements")
  public @Nullable List<String> getElements() {
    return elements;
  }

  @JsonProperty("elements")
  public void setElements(@Nullable List<String> elements) {
    this.elements = elements;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes rather than using instanceof means a subclass instance never equals
    // a FolderRequestDTO, even with the same fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FolderRequestDTO folderRequestDTO = (FolderRequestDTO) o;
    return Objects.equals(this.label, folderRequestDTO.label) &&
        Objects.equals(this.parentId, folderRequestDTO.parentId) &&
        Objects.equals(this.elements, folderRequestDTO.elements);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal requests hash alike; with all
    // three null the result is 29791.
    return Objects.hash(label, parentId, elements);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FolderRequestDTO {\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    parentId: ").append(toIndentedString(parentId)).append("\n");
    sb.append("    elements: ").append(toIndentedString(elements)).append("\n");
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
    // Each newline gets four spaces after it, so "a\nb" becomes "a\n    b" and nested output lines
    // up under its field name.
    return o.toString().replace("\n", "\n    ");
  }
}
