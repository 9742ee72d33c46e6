/*
 * Gathers the settings for a cursor over closure indices through chained setters that each return
 * the builder: class bounds, included and excluded ids, filter comparator, order and hidden-result
 * skipping. The constructors call setSource first, which fixes the target and id. The setters only
 * store fields. build then hands them to the subclass's forDirection, for OUT alone or for OUT and
 * IN together when bothWays is set. The IN index reuses the same fields, given a copied target
 * from copyTarget and the comparator from effectiveFilterMode.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.NodeInfo;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.core.triples.model.Triple2;
import de.cybenix.core.triples.model.TripleComparator;
import de.cybenix.core.triples.model.TripleComponent;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.persistence.model.Direction2;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public abstract class AbstractIndexBuilder<T extends Triple2> {

  /**
   * Goes through setSource with fromSource false, so the builder holds a factory-made copy of
   * target and id comes from that target's second component.
   */
  protected AbstractIndexBuilder(
      final T target,
      final Supplier<T> factory,
      final ClosureIndices store) {

    this.id = target.getSecond();
    this.store = store;
    this.dictionary = store.getDictionary();
    this.factory = factory;
    setSource(target, false);
  }

  /**
   * With fromSource true the caller's target object is kept and id stays null; with false this
   * acts like the three-argument constructor.
   */
  protected AbstractIndexBuilder(
      final T target,
      final boolean fromSource,
      final Supplier<T> factory,
      final ClosureIndices store) {

    this.store = store;
    this.dictionary = store.getDictionary();
    this.factory = factory;
    setSource(target, fromSource);
  }

  /**
   * Null when the source is used directly or its second component is 0; otherwise the node id read
   * from that component.
   */
  protected Long id;
  protected final ClosureIndices store;
  protected CompactDictionary dictionary;

  /*
    用于创建 target 的新实例。
   */
  protected final Supplier<T> factory;

  /*
    根据使用的源，target 也可以是 Triple2 或 Cell。
   */
  protected T target;

  /*
    所有 nullable 的内容默认值都为 null。
   */
  @Nullable protected TripleComparator filterMode = null;
  /**
   * Handed on with filterMode to each direction index; BothWaysIndex itself only checks whether
   * filterMode is non-null.
   */
  protected boolean filtered = false;
  protected boolean fromSource = false;
  protected boolean ascending = true;
  protected boolean bothWays = false;

  protected boolean skipHidden = false;

  @Nullable protected ClassNode lowerBound = null;
  @Nullable protected ClassNode upperBound = null;
  /**
   * Both stay null unless set; for the IN direction the subclasses pass them swapped, so included
   * ids act as excluded ids and the other way round.
   */
  protected Set<Integer> includedIds = null;
  protected Set<Integer> excludedIds = null;

  /**
    按 ID 将下界设置为对应的类节点。
   */
  public AbstractIndexBuilder<T> setLowerBoundId(final long lowerBound) {
    // The long id is boxed for the class node lookup and the result is cast to ClassNode.
    this.lowerBound = (ClassNode) store.getClassGraph().getClassNodes().get(lowerBound);
    return this;
  }

  /**
    按 ID 将上界设置为对应的类节点。
   */
  public AbstractIndexBuilder<T> setUpperBoundId(final long upperBound) {
    this.upperBound = (ClassNode) store.getClassGraph().getClassNodes().get(upperBound);
    return this;
  }

  /**
    同时设置下界和上界。
   */
  public AbstractIndexBuilder<T> setBounds(
      final ClassNode lowerBound,
      final ClassNode upperBound) {

    setLowerBound(lowerBound);
    setUpperBound(upperBound);
    return this;
  }

  /**
    按名称设置界限；为 null 的名称不做更改。
   */
  public AbstractIndexBuilder<T> setBoundNames(
      final @Nullable String lowerBound,
      final @Nullable String upperBound) {

    // Each name is resolved as an object term in the dictionary, then goes through the same class
    // node lookup as setLowerBoundId.
    if (lowerBound != null) {
      setLowerBoundId(
          dictionary.lookupId((CharSequence) lowerBound, TripleComponent.OBJECT));
    }
    if (upperBound != null) {
      setUpperBoundId(
          dictionary.lookupId((CharSequence) upperBound, TripleComponent.OBJECT));
    }
    return this;
  }

  /**
    按 ID 同时设置下界和上界。
   */
  public AbstractIndexBuilder<T> setBoundIds(
      final long lowerBound,
      final long upperBound) {

    setLowerBoundId(lowerBound);
    setUpperBoundId(upperBound);
    return this;
  }

  public AbstractIndexBuilder<T> setLowerBound(final ClassNode lowerBound) {
    this.lowerBound = lowerBound;
    return this;
  }

  public AbstractIndexBuilder<T> setUpperBound(final ClassNode upperBound) {
    this.upperBound = upperBound;
    return this;
  }

  /**
    设置过滤模式以及是否启用过滤。
   */
  public AbstractIndexBuilder<T> setFilter(
      final @Nullable TripleComparator filterMode,
      final boolean filtered) {

    this.filterMode = filterMode;
    this.filtered = filtered;
    return this;
  }

  /**
    设置是否跳过隐藏的结果。
   */
  public AbstractIndexBuilder<T> setSkipHidden(final boolean skipHidden) {
    this.skipHidden = skipHidden;
    return this;
  }

  /**
    设置为升序/降序。
   */
  public AbstractIndexBuilder<T> setAscending(final boolean ascending) {
    this.ascending = ascending;
    return this;
  }

  /**
    设置是否构造双向索引。
   */
  public AbstractIndexBuilder<T> setBothWays(final boolean bothWays) {
    this.bothWays = bothWays;
    return this;
  }

  /**
    设置源。fromSource 为 true 时直接使用给定的 target 且 id 为 null；
    否则使用 target 的副本，并从中取得 id。
   */
  public AbstractIndexBuilder<T> setSource(
      final T target,
      final boolean fromSource) {

    // Keeps the caller's object itself, so later changes to it are seen here; no node id is
    // resolved.
    if (fromSource) {
      this.fromSource = true;
      this.id = null;
      this.target = target;
    } else {
      // Works on a new instance from the factory so that rewriting the second key below leaves the
      // caller's target unchanged.
      this.target = factory.get();
      this.target.copyFrom(target);
      // A second component of 0 means no node; any other value is the node id, and that node's
      // NodeInfo key replaces the copy's second key, e.g. second component 7 gives id 7 and the
      // key of node info 7.
      if (target.getSecond() != 0L) {
        this.id = target.getSecond();
        this.target.setSecondKey(
          ((NodeInfo) store.getNodeGraph().getNodeInfos().get(this.id)).getKey());
      } else {
        this.id = null;
      }
    }
    return this;
  }

  /**
    设置包含的 ID。
   */
  public AbstractIndexBuilder<T> setIncludedIds(
      final Set<Integer> includedIds) {
    this.includedIds = includedIds;
    return this;
  }

  /**
    设置排除的 ID。
   */
  public AbstractIndexBuilder<T> setExcludedIds(
      final Set<Integer> excludedIds) {
    this.excludedIds = excludedIds;
    return this;
  }

  public T getTarget() {
    return this.target;
  }

  public Supplier<T> getFactory() {
    return this.factory;
  }

  public Long getId() {
    return this.id;
  }

  /**
   * Without bothWays only the OUT index is built and the IN settings are never derived.
   */
  public IndexSource<T> build() {
    if (this.bothWays) {
      return buildBothWays();
    }

    return forDirection(Direction2.OUT);
  }

  public abstract IndexSource<T> forDirection(final Direction2 direction);

  /**
   * OUT is built first and IN second, which is the order BothWaysIndex keeps when it appends; it
   * receives filterMode as set, not effectiveFilterMode.
   */
  public IndexSource<T> buildBothWays()
  {
    return new BothWaysIndex<>(
      this.forDirection(Direction2.OUT),
      this.forDirection(Direction2.IN),
      this.factory,
      this.filterMode);
  }

  /**
   * Gives the IN index its own target instance: all fields come over through copyFrom, then the
   * first and third components are set again explicitly.
   */
  protected T copyTarget()
  {
    final T copyTarget = factory.get();
    copyTarget.copyFrom(target);
    copyTarget.setFirst(target.getFirst());
    copyTarget.setThird(target.getThird());
    return copyTarget;
  }

  /**
   * Comparator handed to the IN index: null when no filter mode is set, and IN_ORDER for OUT_ORDER
   * as well as for any other mode.
   */
  protected TripleComparator effectiveFilterMode()
  {
    if (this.filterMode == null) {
      return null;
    } else if (this.filterMode.equals(TripleComparator.OUT_ORDER)) {
      return TripleComparator.IN_ORDER;
    } else {
      return TripleComparator.IN_ORDER;
    }
  }
}
