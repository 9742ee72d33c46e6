/*
 * Carries descriptive information about one database: an id, a caption, a data version, content
 * languages with a default, an index object, a list of operations and a free-form metadata map.
 * Each field can be written through a plain setter or through a fluent method of the same name
 * that returns this, so calls can be chained. addOperationsItem grows the operation list one entry
 * at a time. Equality, hashing and the text form each look at only part of these fields.
 */
package de.cybenix.semspect.server.core.model.database;

import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DatabaseMetaInfoDTO implements DataTransferObject {

    private String id;

    private String databaseCaption;

    private String dataVersion;

    private Set<String> contentLanguages;

    private String contentLanguageDefault;

    private DatabaseMetaInfoDTOIndex index;

    /**
     * Stays null until operations, setOperations or addOperationsItem assigns it, so getOperations
     * may return null for an instance built without operations.
     */
    private List<OperationDTO> operations = null;

    private Map<String, Object> metadata;


    public DatabaseMetaInfoDTO id(String id) {
        this.id = id;
        return this;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<String> getContentLanguages() {
        return contentLanguages;
    }

    public DatabaseMetaInfoDTO contentLanguages(Set<String> contentLanguages) {
        this.setContentLanguages(contentLanguages);
        return this;
    }

    public void setContentLanguages(Set<String> contentLanguages) {
        this.contentLanguages = contentLanguages;
    }


    public DatabaseMetaInfoDTO index(DatabaseMetaInfoDTOIndex index) {
        this.index = index;
        return this;
    }


    public DatabaseMetaInfoDTOIndex getIndex() {
        return index;
    }

    public void setIndex(DatabaseMetaInfoDTOIndex index) {
        this.index = index;
    }

    public DatabaseMetaInfoDTO operations(List<OperationDTO> operations) {
        this.operations = operations;
        return this;
    }

    /**
     * Creates an ArrayList on the first call when no list is present, then appends. When a list
     * came in through operations or setOperations, the item is added to that caller's list, which
     * must therefore accept additions.
     */
    public DatabaseMetaInfoDTO addOperationsItem(OperationDTO operationsItem) {
        if (this.operations == null) {
            this.operations = new ArrayList<>();
        }
        this.operations.add(operationsItem);
        return this;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public List<OperationDTO> getOperations() {
        return operations;
    }

    public void setOperations(List<OperationDTO> operations) {
        this.operations = operations;
    }

    public String getDatabaseCaption() {
        return databaseCaption;
    }

    public void setDatabaseCaption(String databaseCaption) {
        this.databaseCaption = databaseCaption;
    }

    public String getContentLanguageDefault() {
        return contentLanguageDefault;
    }

    public void setContentLanguageDefault(String contentLanguageDefault) {
        this.contentLanguageDefault = contentLanguageDefault;
    }

    public DatabaseMetaInfoDTO databaseCaption(String databaseCaption) {
        this.setDatabaseCaption(databaseCaption);
        return this;
    }

    public DatabaseMetaInfoDTO contentLanguageDefault(String contentLanguageDefault) {
        this.contentLanguageDefault = contentLanguageDefault;
        return this;
    }




    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DatabaseMetaInfoDTO databaseMetaInfo = (DatabaseMetaInfoDTO) o;
        // Only id, index and operations take part, so two instances that differ only in caption,
        // data version, languages or metadata compare equal. A null operations list equals only
        // another null list, not an empty one.
        return Objects.equals(this.id, databaseMetaInfo.id)
                && Objects.equals(this.index, databaseMetaInfo.index)
                && Objects.equals(this.operations, databaseMetaInfo.operations);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps equal instances on equal
        // hash codes.
        return Objects.hash(id, index, operations);
    }

    @Override
    public String toString() {

        // Prints id, caption, the index under the label exploration, operations and metadata; data
        // version and languages are left out. Nested values go through toIndentedString so their
        // own lines stay indented inside this block.
        StringBuilder sb = new StringBuilder();
        sb.append("class DatabaseMetaInfoDTO {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    databaseCaption: ").append(toIndentedString(databaseCaption)).append("\n");
        sb.append("    exploration: ").append(toIndentedString(index))
                .append("\n");
        sb.append("    operations: ").append(toIndentedString(operations))
                .append("\n");
        sb.append("    metadata: ").append(toIndentedString(metadata))
                .append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // For example, a nested value that prints as the two lines a and b comes out with four
        // spaces before b, so it lines up under the field name.
        return o.toString().replace("\n", "\n    ");
    }

    public DatabaseMetaInfoDTO dataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
        return this;
    }

    public Map<String, Object> getMetadata() {
        return this.metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public DatabaseMetaInfoDTO metadata(Map<String, Object> metadata) {
        this.metadata = metadata;
        return this;
    }

}
