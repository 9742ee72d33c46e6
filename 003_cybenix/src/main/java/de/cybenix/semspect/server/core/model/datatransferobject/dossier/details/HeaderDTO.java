/*
 * Describes one column header of a dossier detail table: its id, label, description, value type,
 * how its values are shown and which side it belongs to. Every setter returns this, so a header
 * can be built in one chained expression. Equality and hashing cover all six fields.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.model.annotation.IdField;

import java.util.Objects;

public class HeaderDTO implements DataTransferObject
{

  @IdField
  private String id;
  private String label;
  private String description;
  private DossierValueType type;
  /**
   * Defaults to STACKED, so a header built without setRepresentation still has a representation,
   * while passing null replaces it.
   */
  private DossierValueRepresentation representation = DossierValueRepresentation.STACKED;
  /**
   * Stays null until setSide is called.
   */
  private HeaderSide side;

  public HeaderDTO setId(String id)
  {
    this.id = id;
    return this;
  }

  public HeaderDTO setLabel(String label)
  {
    this.label = label;
    return this;
  }

  public HeaderDTO setDescription(String description)
  {
    this.description = description;
    return this;
  }

  public HeaderDTO setType(DossierValueType type)
  {
    this.type = type;
    return this;
  }

  public HeaderDTO setRepresentation(DossierValueRepresentation representation)
  {
    this.representation = representation;
    return this;
  }

  public String getId()
  {
    return id;
  }

  public String getLabel()
  {
    return label;
  }

  public String getDescription()
  {
    return description;
  }

  public DossierValueType getType()
  {
    return type;
  }

  public DossierValueRepresentation getRepresentation()
  {
    return representation;
  }

  public HeaderSide getSide()
  {
    return side;
  }

  public HeaderDTO setSide(final HeaderSide side)
  {
    this.side = side;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    HeaderDTO headerDTO = (HeaderDTO) o;
    // Strings go through Objects.equals, so two null labels or descriptions still match, while
    // type, representation and side are compared by reference.
    return Objects.equals(id, headerDTO.id) &&
            Objects.equals(label, headerDTO.label) &&
            Objects.equals(description, headerDTO.description) &&
            type == headerDTO.type &&
            representation == headerDTO.representation &&
            side == headerDTO.side;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, label, description, type, representation, side);
  }

  @Override
  public String toString() {
    // The text lists five fields and leaves out side, so two headers that differ only in side
    // print the same.
    return "HeaderDTO{" +
            "id='" + id + '\'' +
            ", label='" + label + '\'' +
            ", description='" + description + '\'' +
            ", type=" + type +
            ", representation=" + representation +
            '}';
  }
}
