/*
 * Abstract base for named, user-defined categories. Each category is a collection of member ids
 * tied to one ontology class, and subclasses supply membership, updates and views. The class is
 * kept both as a transient object and as a persisted id, so it can be looked up again after
 * deserialisation. The package-private setters let the store in this package rename a category or
 * change its class.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.core.model.IdCollection;
import de.cybenix.shardedset.ShardedLongSet;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.view.center.Center;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public abstract class Category extends IdCollection implements Serializable {
	
  protected final long id;
  protected String name;
  protected String description;

  /**
   * Transient, so it is null after deserialisation until the store resolves it again from typeId.
   */
  protected transient ClassNode type;
  protected long typeId;
  
  public Category(String name, String description, long id, ClassNode type) {
    super();
    this.name = name;
    this.description = description;
    this.id = id;
    this.type = type;
    this.typeId = type.getId();
  }

	@Override
	public abstract @NotNull Iterator<Long> iterator();

	public abstract ShardedLongSet toIdSet();

	public abstract void update(@Nullable String name, @Nullable String description, @Nullable Set<Long> ids);

	public abstract Center createView(ExplorationManager manager, String name);

	/**
	 * Hash and equality use only the name, so two categories with the same name are equal whatever
	 * their ids. Renaming changes the hash, so a category must leave any hash-based set before its
	 * name changes.
	 */
	@Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if(o instanceof Category other) {
      return name.equals(other.name);
    }
    return false;
  }

  public String getName() {
    return name;
  }

  protected long getTypeId() {
    return typeId;
  }

  public ClassNode getType() {
    return type;
  }

  public long getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  void setName(String name) {
    this.name = name;
  }

  void setDescription(String description) {
    this.description = description;
  }

  void setType(ClassNode type) {
    this.type = type;
  }

  void setTypeId(long typeId) {
    this.typeId = typeId;
  }

  @Override
  public String getLabel() {
	return name;
  }

}
