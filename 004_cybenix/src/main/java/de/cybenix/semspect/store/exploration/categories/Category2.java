/*
 * Abstract named set of long node ids, built on AbstractLongSet, that also carries a description,
 * a numeric id and the ontology class it belongs to. Subclasses supply iteration, conversion to a
 * ShardedLongSet, in-place update and view creation. The class node is transient, so only its
 * first id survives serialization, in classId, and a loader must put the node back with
 * setClassNode. Equality, hashing and getKey all use the name alone. The package-private setters
 * let code in this package change a category without going through update.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.hierarchy.AbstractLongSet;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public abstract class Category2 extends AbstractLongSet implements Serializable {
    protected String name;
    protected String description;
    /**
     * Left out of serialization, so it is null after deserializing until setClassNode is called.
     */
    protected transient ClassNode classNode;
    protected long classId;
    protected final long id;

    public Category2(String name, String description, long id, ClassNode classNode) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.classNode = classNode;
        // classNode must be non-null here; its first id is copied so the class can be looked up
        // again after a reload.
        this.classId = classNode.getFirstId();
    }

    @Override
    @NotNull
    public abstract Iterator<Long> iterator();

    /**
     * Converts this category to an id set
     * @return the member ids
     */
    public abstract ShardedLongSet toIdSet();

    /**
     * LongSetCategory treats each null argument as "leave that part unchanged".
     */
    public abstract void update(@Nullable String name, @Nullable String description, @Nullable Set<Long> nodeIds);

    public abstract CenterExploration createView(ExplorationManager manager, String name);

    //these implicitly assume that the name of a category is unique
    //an alternative implementation might deliver an id representation instead
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Category2 other) {
            return this.name.equals(other.name);
        }
        return false;
    }

    public String getName() {
        return name;
    }

    protected long getClassId() {
        return classId;
    }

    public ClassNode getClassNode() {
        return classNode;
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

    void setClassNode(ClassNode classNode) {
        this.classNode = classNode;
    }

    void setClassId(long classId) {
        this.classId = classId;
    }

    @Override
    public String getKey() {
        return name;
    }
}
