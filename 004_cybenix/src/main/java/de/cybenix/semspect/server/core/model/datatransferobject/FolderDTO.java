/*
 * Folder element that names its parent folder by id and lists its contained elements as id
 * strings. It builds on Element and returns itself from self(). Its equality adds label, parentId
 * and elements to the superclass comparison.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class FolderDTO extends Element<FolderDTO> implements DataTransferObject {

    private String parentId;

    private List<String> elements;

    public String getParentId() {
        return parentId;
    }

    public FolderDTO setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public List<String> getElements() {
        return elements;
    }

    public FolderDTO setElements(List<String> elements) {
        this.elements = elements;
        return this;
    }

    @Override
    protected FolderDTO self() {
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        // There is no identity shortcut; a null argument or one of another class is rejected
        // before super.equals runs.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final FolderDTO dto = (FolderDTO) o;
        return Objects.equals(getLabel(), dto.getLabel()) && Objects.equals(parentId, dto.parentId) && Objects.equals(elements, dto.elements);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in parentId and elements with the usual factor
        // of 31; label is left out, which still keeps equal folders on equal hashes.
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(parentId);
        result = 31 * result + Objects.hashCode(elements);
        return result;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", FolderDTO.class.getSimpleName() + "[", "]")
                .add("id='" + getId() + "'")
                .add("label='" + getLabel() + "'")
                .add("parentId='" + getParentId() + "'")
                .add("elements=" + getElements())
                .toString();
    }

}
