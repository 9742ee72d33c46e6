/*
 * Describes a custom category definition with its language configuration, node and database
 * identifiers, a disabled flag, an error message, a tree state and a backend data version, each
 * serialized to JSON under its @JsonProperty name. Every property starts null, and none is marked
 * required in the schema. Each property is set either by a fluent method returning this or by a
 * plain setter. Only the language configuration and the state are annotated @Valid, so Bean
 * Validation cascades into those two nested objects and not into the strings or the flag. equals,
 * hashCode and toString each walk all seven properties in the same order.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;

@JsonTypeName("CustomCategoryDefinitionDTO_allOf")
public class CustomCategoryDefinitionDTOAllOf {

  @JsonProperty("languageConfigurationDTO")
  private LanguageConfiguration languageConfigurationDTO;

  @JsonProperty("nodeId")
  private String nodeId;

  @JsonProperty("databaseId")
  private String databaseId;

  /**
   * Boxed Boolean, so besides true and false it can be null when the JSON omits the key; callers
   * testing it must guard against unboxing a null.
   */
  @JsonProperty("disabled")
  private Boolean disabled;

  @JsonProperty("errorMessage")
  private String errorMessage;

  @JsonProperty("state")
  private TreeStateNode state;

  @JsonProperty("backendDataVersion")
  private String backendDataVersion;

  /**
   * Fluent setter: new CustomCategoryDefinitionDTOAllOf().nodeId(n).disabled(true) sets two
   * properties in one expression and leaves the rest null.
   */
  public CustomCategoryDefinitionDTOAllOf languageConfigurationDTO(LanguageConfiguration languageConfigurationDTO) {
    this.languageConfigurationDTO = languageConfigurationDTO;
    return this;
  }

  /**
   * Get languageConfigurationDTO
   * @return languageConfigurationDTO
  **/
  @Valid
  @Schema(name = "languageConfigurationDTO", required = false)
  public LanguageConfiguration getLanguageConfigurationDTO() {
    return languageConfigurationDTO;
  }

  public void setLanguageConfigurationDTO(LanguageConfiguration languageConfigurationDTO) {
    this.languageConfigurationDTO = languageConfigurationDTO;
  }

  public CustomCategoryDefinitionDTOAllOf nodeId(String nodeId) {
    this.nodeId = nodeId;
    return this;
  }

  /**
   * Get nodeId
   * @return nodeId
  **/
  @Schema(name = "nodeId", required = false)
  public String getNodeId() {
    return nodeId;
  }

  public void setNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  public CustomCategoryDefinitionDTOAllOf databaseId(String databaseId) {
    this.databaseId = databaseId;
    return this;
  }

  /**
   * Get databaseId
   * @return databaseId
  **/
  @Schema(name = "databaseId", required = false)
  public String getDatabaseId() {
    return databaseId;
  }

  public void setDatabaseId(String databaseId) {
    this.databaseId = databaseId;
  }

  public CustomCategoryDefinitionDTOAllOf disabled(Boolean disabled) {
    this.disabled = disabled;
    return this;
  }

  /**
   * Get disabled
   * @return disabled
  **/
  @Schema(name = "disabled", required = false)
  public Boolean getDisabled() {
    return disabled;
  }

  public void setDisabled(Boolean disabled) {
    this.disabled = disabled;
  }

  public CustomCategoryDefinitionDTOAllOf errorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
    return this;
  }

  /**
   * Get errorMessage
   * @return errorMessage
  **/
  @Schema(name = "errorMessage", required = false)
  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public CustomCategoryDefinitionDTOAllOf state(TreeStateNode state) {
    this.state = state;
    return this;
  }

  /**
   * Get state
   * @return state
  **/
  @Valid
  @Schema(name = "state", required = false)
  public TreeStateNode getState() {
    return state;
  }

  public void setState(TreeStateNode state) {
    this.state = state;
  }

  public CustomCategoryDefinitionDTOAllOf backendDataVersion(String backendDataVersion) {
    this.backendDataVersion = backendDataVersion;
    return this;
  }

  /**
   * Get backendDataVersion
   * @return backendDataVersion
  **/
  @Schema(name = "backendDataVersion", required = false)
  public String getBackendDataVersion() {
    return backendDataVersion;
  }

  public void setBackendDataVersion(String backendDataVersion) {
    this.backendDataVersion = backendDataVersion;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // A null argument or any object of another runtime class, subclasses included, is never equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CustomCategoryDefinitionDTOAllOf customCategoryDefinitionDTOAllOf = (CustomCategoryDefinitionDTOAllOf) o;
    // Objects.equals treats two nulls as equal, so two freshly built instances with nothing set
    // compare equal.
    return Objects.equals(this.languageConfigurationDTO, customCategoryDefinitionDTOAllOf.languageConfigurationDTO) &&
        Objects.equals(this.nodeId, customCategoryDefinitionDTOAllOf.nodeId) &&
        Objects.equals(this.databaseId, customCategoryDefinitionDTOAllOf.databaseId) &&
        Objects.equals(this.disabled, customCategoryDefinitionDTOAllOf.disabled) &&
        Objects.equals(this.errorMessage, customCategoryDefinitionDTOAllOf.errorMessage) &&
        Objects.equals(this.state, customCategoryDefinitionDTOAllOf.state) &&
        Objects.equals(this.backendDataVersion, customCategoryDefinitionDTOAllOf.backendDataVersion);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven properties that equals compares, which keeps equal objects at equal
    // hash codes; adding a property means adding it here too.
    return Objects.hash(languageConfigurationDTO, nodeId, databaseId, disabled, errorMessage, state, backendDataVersion);
  }


  @Override
  public String toString() {

    // Builds a multi-line description with one indented line per property; toIndentedString
    // indents nested objects such as state further.
    String sb = "class CustomCategoryDefinitionDTOAllOf {\n" +
        "    languageConfigurationDTO: " + toIndentedString(languageConfigurationDTO) + "\n" +
        "    nodeId: " + toIndentedString(nodeId) + "\n" +
        "    databaseId: " + toIndentedString(databaseId) + "\n" +
        "    disabled: " + toIndentedString(disabled) + "\n" +
        "    errorMessage: " + toIndentedString(errorMessage) + "\n" +
        "    state: " + toIndentedString(state) + "\n" +
        "    backendDataVersion: " + toIndentedString(backendDataVersion) + "\n" +
        "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A missing property prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
