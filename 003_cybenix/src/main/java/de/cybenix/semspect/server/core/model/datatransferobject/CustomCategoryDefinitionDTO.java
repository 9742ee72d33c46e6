/*
 * Describes a user-defined category. It holds the id, label and description behind accessors
 * declared by a supertype, plus a language configuration, a node id and a database id, a disabled
 * flag with an error message, a tree state and a backend data version. Every setter returns this
 * for chaining, and self() hands the generic Element base this same instance. Equality first
 * defers to Element's equals and then compares the fields declared here.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.utils.transform.annotation.Reference;

import java.util.Objects;
import java.util.StringJoiner;

public class CustomCategoryDefinitionDTO extends Element<CustomCategoryDefinitionDTO>
                                                    implements DataTransferObject {
    @Reference
    private String id;
    private String label;
    private String description;
    private LanguageConfigurationDTO languageConfigurationDTO;
    private String nodeId;
    private String databaseId;
    /**
     * Primitive, so a new definition starts with disabled false until setDisabled(true) is called.
     */
    private boolean disabled;
    private String errorMessage;
    private TreeStateNodeDTO state;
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
     * Stores the identifier's string form, so both overloads leave databaseId as a String; passing
     * null throws NullPointerException at the asString call.
     */
    public CustomCategoryDefinitionDTO setDatabaseId(Identifier databaseId) {
        this.databaseId = databaseId.asString();
        return this;
    }

    public String getBackendDataVersion() {
        return backendDataVersion;
    }

    public CustomCategoryDefinitionDTO setBackendDataVersion(String backendDataVersion) {
        this.backendDataVersion = backendDataVersion;
        return this;
    }

    /**
     * Overrides declared by a supertype, so code written against that supertype reads and writes
     * the id, label and description held in this class's own fields.
     */
    @Override
    public String getId() {
        return this.id;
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
        return this.description;
    }

    @Override
    public CustomCategoryDefinitionDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        // StringJoiner puts the simple class name and "[" before the first entry, ", " between
        // entries and "]" after the last.
        return new StringJoiner(", ",
                               CustomCategoryDefinitionDTO.class.getSimpleName() + "[",
                               "]").add("languageConfigurationDTO=" + languageConfigurationDTO)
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

    /**
     * Returns this instance typed as CustomCategoryDefinitionDTO, the type given as Element's
     * parameter.
     */
    @Override
    protected CustomCategoryDefinitionDTO self() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Applies Element's own equality first; the comparison below covers only the fields
        // declared in this class, so id, label and description take part only as far as Element's
        // equals compares them.
        if (!super.equals(o)) return false;
        CustomCategoryDefinitionDTO that = (CustomCategoryDefinitionDTO) o;
        return isDisabled() == that.isDisabled() && Objects.equals(getLanguageConfigurationDTO(), that.getLanguageConfigurationDTO()) && Objects.equals(getNodeId(), that.getNodeId()) && Objects.equals(getDatabaseId(), that.getDatabaseId()) && Objects.equals(getErrorMessage(), that.getErrorMessage()) && Objects.equals(getState(), that.getState()) && Objects.equals(getBackendDataVersion(), that.getBackendDataVersion());
    }

    @Override
    public int hashCode() {
        // Folds super.hashCode() into the hash, matching equals, which also consults the
        // superclass.
        return Objects.hash(super.hashCode(), getLanguageConfigurationDTO(), getNodeId(), getDatabaseId(), isDisabled(), getErrorMessage(), getState(), getBackendDataVersion());
    }
}
