/*
 * Holds one cell of a connection's details that points at an object. It adds an id, a database id
 * and a LEFT or RIGHT side to the label and description kept by the parent type. Setters return
 * the same instance so calls can be chained. Equality, hashing and text form combine these fields
 * with the parent's.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.utils.model.annotation.IdField;

import java.util.Objects;

public class ConnectionObjectCellDTO extends AbstractConnectionDetailsCellDTO<ConnectionObjectCellDTO>
{

  @IdField
  private String id;
  private String databaseId;
  private Side side;

  public ConnectionObjectCellDTO setId(final String id)
  {
    this.id = id;
    return self();
  }

  public String getDatabaseId() {
    return databaseId;
  }

  public ConnectionObjectCellDTO setDatabaseId(String databaseId) {
    this.databaseId = databaseId;
    return this;
  }

  public ConnectionObjectCellDTO setSide(final Side side)
  {
    this.side = side;
    return self();
  }

  public String getId()
  {
    return this.id;
  }

  public Side getSide()
  {
    return this.side;
  }

  @Override
  protected ConnectionObjectCellDTO self()
  {
    return this;
  }

  public enum Side {LEFT, RIGHT}

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Parent state must match too, so two cells with equal id, database id and side but different
    // parent fields are unequal.
    if (!super.equals(o)) return false;
    ConnectionObjectCellDTO that = (ConnectionObjectCellDTO) o;
    return Objects.equals(id, that.id) &&
            Objects.equals(databaseId, that.databaseId) &&
            side == that.side;
  }

  @Override
  public int hashCode() {
    // Folding the parent's hash in keeps hashCode consistent with equals.
    return Objects.hash(super.hashCode(), id, databaseId, side);
  }

  @Override
  public String toString() {
    return "ConnectionObjectCellDTO{" +
            "id='" + id + '\'' +
            ", databaseId='" + databaseId + '\'' +
            ", side=" + side +
            ", label='" + getLabel() + '\'' +
            ", description='" + getDescription() + '\'' +
            '}';
  }
}
