/*
 * Value object for one image entry, an image string and its alternative text, both nullable, set
 * through chainable setters and compared by both values.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.StringJoiner;

public class ImageDTO implements DataTransferObject {
    private String image;
    private String alt;

    public String getImage() {
        return image;
    }

    public ImageDTO setImage(String image) {
        this.image = image;
        return this;
    }

    public String getAlt() {
        return alt;
    }

    public ImageDTO setAlt(String alt) {
        this.alt = alt;
        return this;
    }

    @Override
    public String toString() {
        // Renders as ImageDTO[image='…', alt='…'] and prints an unset field as the text null.
        return new StringJoiner(", ", ImageDTO.class.getSimpleName() + "[", "]")
                .add("image='" + getImage() + "'")
                .add("alt='" + getAlt() + "'")
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageDTO imageDTO = (ImageDTO) o;
        // Both parts must match; Objects.equals treats two nulls as equal.
        return Objects.equals(image, imageDTO.image) &&
               Objects.equals(alt, imageDTO.alt);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal images hash alike.
        return Objects.hash(image, alt);
    }
}
