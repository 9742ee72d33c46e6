/*
 * Holds one cell of a connection's details that stands for a relation. It adds an id and a
 * direction to the label and description of the parent type. Setters chain by returning the
 * instance. Equality and hashing combine id and direction with the parent's own.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.utils.model.annotation.IdField;

import java.util.Objects;

public class RelationConnectionCellDTO extends AbstractConnectionDetailsCellDTO<RelationConnectionCellDTO>
{

  @IdField
  private String id;
  private Direction direction;

  public RelationConnectionCellDTO setId(final String id)
  {
    this.id = id;
    return this;
  }

  public RelationConnectionCellDTO setDirection(final Direction direction)
  {
    this.direction = direction;
    return self();
  }

  public String getId()
  {
    return this.id;
  }

  public Direction getDirection()
  {
    return this.direction;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // A mismatch in parent state makes the cells unequal even when id and direction agree.
    if (!super.equals(o)) return false;
    RelationConnectionCellDTO that = (RelationConnectionCellDTO) o;
    return Objects.equals(id, that.id) &&
            direction == that.direction;
  }

  @Override
  public int hashCode() {
    // Mixing in the parent's hash keeps hashCode consistent with equals.
    return Objects.hash(super.hashCode(), id, direction);
  }

  @Override
  public String toString() {
    return "RelationConnectionCellDTO{" +
            "id='" + id + '\'' +
            ", direction=" + direction +
            ", label='" + getLabel() + '\'' +
            ", description='" + getDescription() + '\'' +
            '}';
  }

  @Override
  protected RelationConnectionCellDTO self()
  {
    return this;
  }
}
