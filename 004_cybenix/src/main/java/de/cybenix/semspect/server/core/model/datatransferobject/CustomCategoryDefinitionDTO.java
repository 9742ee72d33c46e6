/*
 * Holds a custom category's settings as a data object whose setters all return this, so calls can
 * be chained. Besides the id, label and description that override the Element accessors, it stores
 * a language configuration, node and database ids, a disabled flag with an error message, a tree
 * state and a backend data version. It returns itself from self() so the generic Element base can
 * hand back this concrete type.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.collect.annotation.Id;

import java.util.Objects;
import java.util.StringJoiner;

public class CustomCategoryDefinitionDTO extends Element<CustomCategoryDefinitionDTO> implements DataTransferObject {

    @Id
    private String id;
    private String label;
    private String description;
    private LanguageConfigurationDTO languageConfigurationDTO;
    private String nodeId;
    private String databaseId;

    /**
     * disabled and errorMessage are set independently; no method here changes one when the other
     * changes.
     */
    private boolean disabled;
    private String errorMessage;

    private TreeStateNodeDTO state;

    /**
     * Part of equals and hashCode, but not written out by toString.
     */
    private String backendDataVersion;

    public LanguageConfigurationDTO getLanguageConfigurationDTO() {
        return languageConfigurationDTO;
    }

    public CustomCategoryDefinitionDTO setLanguageConfigurationDTO(LanguageConfigurationDTO languageConfigurationDTO) {
        this.languageConfigurationDTO = languageConfigurationDTO;
        return this;
    }

    public String getNodeId() {
        return nodeId;
    }

    public CustomCategoryDefinitionDTO setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public CustomCategoryDefinitionDTO setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public CustomCategoryDefinitionDTO setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public TreeStateNodeDTO getState() {
        return state;
    }

    public CustomCategoryDefinitionDTO setState(TreeStateNodeDTO state) {
        this.state = state;
        return this;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public CustomCategoryDefinitionDTO setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    /**
     * Stores the identifier's string form; a null identifier throws NullPointerException because
     * asString is called on it.
     */
    public CustomCategoryDefinitionDTO setDatabaseId(Identifier identifier) {
        this.databaseId = identifier.asString();
        return this;
    }

    public String getBackendDataVersion() {
        return backendDataVersion;
    }

    public CustomCategoryDefinitionDTO setBackendDataVersion(String backendDataVersion) {
        this.backendDataVersion = backendDataVersion;
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CustomCategoryDefinitionDTO setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public CustomCategoryDefinitionDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public CustomCategoryDefinitionDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        // Builds a bracketed, comma-separated summary such as
        // CustomCategoryDefinitionDTO[languageConfigurationDTO=null, nodeId='n1', disabled=false,
        // ...]; null strings print as 'null' inside the quotes.
        return new StringJoiner(", ", CustomCategoryDefinitionDTO.class.getSimpleName() + "[", "]")
                .add("languageConfigurationDTO=" + languageConfigurationDTO)
                .add("nodeId='" + nodeId + "'")
                .add("disabled=" + disabled)
                .add("errorMessage='" + errorMessage + "'")
                .add("state=" + state)
                .add("id='" + getId() + "'")
                .add("databaseId='" + getDatabaseId() + "'")
                .add("label='" + getLabel() + "'")
                .add("description='" + getDescription() + "'")
                .toString();
    }

    @Override
    protected CustomCategoryDefinitionDTO self() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass comparison runs first; id, label and description are not compared in this
        // method and count only through super.equals.
        if (!super.equals(o)) return false;
        CustomCategoryDefinitionDTO dto = (CustomCategoryDefinitionDTO) o;
        // disabled is compared as a primitive; the other six fields go through Objects.equals, so
        // two nulls match.
        return isDisabled() == dto.isDisabled() && Objects.equals(getLanguageConfigurationDTO(), dto.getLanguageConfigurationDTO()) && Objects.equals(getNodeId(), dto.getNodeId()) && Objects.equals(getDatabaseId(), dto.getDatabaseId()) && Objects.equals(getErrorMessage(), dto.getErrorMessage()) && Objects.equals(getState(), dto.getState()) && Objects.equals(getBackendDataVersion(), dto.getBackendDataVersion());
    }

    @Override
    public int hashCode() {
        // Combines super.hashCode with the same seven fields that equals checks, so equal objects
        // get equal hashes.
        return Objects.hash(super.hashCode(), getLanguageConfigurationDTO(), getNodeId(), getDatabaseId(), isDisabled(), getErrorMessage(), getState(), getBackendDataVersion());
    }

}
