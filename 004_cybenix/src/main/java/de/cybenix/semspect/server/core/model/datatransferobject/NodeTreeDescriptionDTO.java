/*
 * Builds a text tree and renders it as indented lines. newRoot starts a node at level 0. addChild
 * attaches a node one level deeper and returns that child. toString walks the tree depth-first and
 * writes each node's text on its own line, indented four spaces per level. Each node stores its
 * own level, and rendering uses that stored value rather than the node's actual depth.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Builder API for recursive string creation of node expansions
 */
public class NodeTreeDescriptionDTO implements DataTransferObject {

    private String text;
    private int level;
    private ArrayList<NodeTreeDescriptionDTO> children = new ArrayList<>();

    private static final String INDENTATION = "    ";

    NodeTreeDescriptionDTO() {
    }

    private NodeTreeDescriptionDTO(@Nonnull String text, int level) {
        this.text = text;
        this.level = level;
    }

    @CanIgnoreReturnValue
    public NodeTreeDescriptionDTO addChild(String text) {
        final NodeTreeDescriptionDTO dto = new NodeTreeDescriptionDTO(text, this.level + 1);
        this.children.add(dto);
        return dto;
    }

    public static NodeTreeDescriptionDTO newRoot(String text) {
        return new NodeTreeDescriptionDTO(text, 0);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Changes only this node's level. Existing children keep their stored levels, so after this
     * call their indentation no longer follows from the parent's.
     */
    public NodeTreeDescriptionDTO setLevel(int level) {
        this.level = level;
        return this;
    }

    public NodeTreeDescriptionDTO setChildren(ArrayList<NodeTreeDescriptionDTO> children) {
        this.children = children;
        return this;
    }

    @Override
    public String toString() {
        // Renders this node and every descendant.
        return render(this);
    }

    @Nonnull
    public String getText() {
        return text;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<NodeTreeDescriptionDTO> getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NodeTreeDescriptionDTO dto = (NodeTreeDescriptionDTO) o;

        if (level != dto.level) {
            return false;
        }
        if (!Objects.equals(text, dto.text)) {
            return false;
        }
        return Objects.equals(children, dto.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, level, children);
    }

    private static String render(NodeTreeDescriptionDTO dto) {
        final StringBuilder builder = new StringBuilder();
        render(builder, dto);
        return builder.toString();
    }

    /**
     * Writes the node's own line first, then each child in list order. The A/B/C tree renders as
     * "A\n    B\n        C\n", ending with a newline.
     */
    private static void render(StringBuilder builder, NodeTreeDescriptionDTO dto) {
        addIndentation(builder, dto.getLevel());
        builder.append(dto.getText());
        builder.append("\n");
        for (NodeTreeDescriptionDTO child : dto.getChildren()) {
            render(builder, child);
        }
    }

    private static void addIndentation(StringBuilder builder, int level) {
        // The post-decrement gives level n exactly n indents: level 0 gets none, and level 2 gets
        // two (8 spaces).
        while (level-- > 0) {
            builder.append(INDENTATION);
        }
    }
}
