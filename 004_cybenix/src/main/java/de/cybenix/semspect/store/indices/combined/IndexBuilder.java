/*
 * Generic fluent base that gathers a triple pattern and query options before opening an
 * IndexSource. The options are class-node bounds, included and excluded type-id sets, and the
 * inclusive, strict, ordered and bidirectional flags. Each setter returns self(), so chained calls
 * keep the concrete subclass type. setPattern either keeps a fixed pattern as given with no
 * nodeId, or copies it into a factory-made instance. In the copy, a nonzero predicate is replaced
 * by the id of its reasoner node, and the original predicate is kept in nodeId. openIndex opens
 * OUT alone, or OUT and IN merged. Subclasses build the IN side from copyPattern and
 * reverseDirection.
 */
package de.cybenix.semspect.store.indices.combined;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * SELF is the concrete subclass, letting the fluent setters return it without casts.
 */
abstract public class IndexBuilder<T extends IdTriple, SELF extends IndexBuilder<T, SELF>> {
  /* Query properties (except pattern) to open IndexSource */

  protected boolean ordered = false;
  protected boolean fixedPattern = false;
  protected boolean inclusive = true;
  protected boolean bidirectional = false;
  protected boolean strict = false;
  @Nullable
  protected TripleOrder fixedDirection = null; //if non-null, bidirectional results are merged in this order

  /**
   * Remain null until one of the bound setters runs; the IN direction hands them over swapped.
   */
  protected ClassNode lowerBound = null;
  protected ClassNode upperBound = null;

  protected Set<Integer> includedTypes = null;
  protected Set<Integer> excludedTypes = null;

  /* Pattern for indices to query */
  protected T pattern;
  protected final Supplier<T> factory;

  //Property id extracted from pattern, or null
  protected Long nodeId;

  protected CompactDictionary dictionary;
  protected final CtcIndices store;

  protected IndexBuilder(T pattern, Supplier<T> factory, final CtcIndices store){
    // setPattern below recomputes nodeId from the same predicate, giving null when it is 0.
    this.nodeId = pattern.getPredicate();
    this.store = store;
    this.dictionary = store.getDictionary();
    this.factory = factory;
    this.setPattern(pattern, false);
  }
  protected IndexBuilder(T pattern, boolean fixed, Supplier<T> factory, final CtcIndices store){
    this.store = store;
    this.dictionary = store.getDictionary();
    this.factory = factory;
    // Unlike the other constructor, this one passes the caller's fixed flag, so a fixed pattern is
    // stored as is.
    this.setPattern(pattern, fixed);
  }
  public SELF lowerBoundId(long bound){
    // The bound is looked up by id in the store context's nodes-by-id map.
    this.lowerBound = this.store.getContext().getNodesById().get(bound);
    return this.self();
  }
  public SELF upperBoundId(long bound){
    this.upperBound = this.store.getContext().getNodesById().get(bound);
    return this.self();
  }
  public SELF setBounds(ClassNode lowerBound, ClassNode upperBound){
    this.setLowerBound(lowerBound);
    this.setUpperBound(upperBound);
    return self();
  }
  public SELF setBoundNames(@Nullable String lowerBound, @Nullable String upperBound){
    // Names are resolved in the OBJECT role of the dictionary; a null name leaves that bound
    // unchanged.
    if (lowerBound != null) this.lowerBoundId(dictionary.getId((CharSequence) lowerBound, TripleRole.OBJECT));
    if (upperBound != null) this.upperBoundId(dictionary.getId((CharSequence) upperBound, TripleRole.OBJECT));
    return self();
  }
  public SELF setBoundIds(long lowerBound, long upperBound){
    this.lowerBoundId(lowerBound);
    this.upperBoundId(upperBound);
    return self();
  }
  public SELF setLowerBound(ClassNode lowerBound) {
    this.lowerBound = lowerBound;
    return this.self();
  }

  public SELF setUpperBound(ClassNode upperBound) {
    this.upperBound = upperBound;
    return this.self();
  }

  protected abstract SELF self();

  public SELF setDirection(@Nullable TripleOrder direction, boolean ordered) {
    // A null direction means no fixed order, and MergedIndex then concatenates OUT and IN results
    // instead of merging them.
    this.fixedDirection = direction;
    this.ordered = ordered;
    return self();
  }

  public SELF setStrict(boolean strict) {
    this.strict = strict;
    return self();
  }

  public SELF setInclusive(boolean inclusive) {
    this.inclusive = inclusive;
    return self();
  }

  public SELF setBidirectional(boolean bidirectional) {
    this.bidirectional = bidirectional;
    return self();
  }


  public SELF setPattern(T pattern, boolean fixed) {
    // A fixed pattern is stored by reference with no predicate translation, so later changes to
    // the caller's object show through.
    if (fixed){
      this.fixedPattern = true;
      this.nodeId = null;
      this.pattern = pattern;
    }
    else {
      // A copy protects the caller's pattern from the predicate rewrite below.
      this.pattern = factory.get();
      this.pattern.copyFrom(pattern);
      // Predicate 0 counts as unbound, and nodeId becomes null.
      if (pattern.getPredicate() != 0){
        this.nodeId = pattern.getPredicate();
        // For predicate 42, nodeId keeps 42 while the copied pattern holds the id of the reasoner
        // node mapped from 42.
        this.pattern.setPredicate(this.store.getReasoner().getNodeMap().get(nodeId).getId());
      }
      else this.nodeId = null;
    }
    return self();
  }
  public SELF setIncludedTypes(Set<Integer> includedTypes) {
    this.includedTypes = includedTypes;
    return self();
  }
  public SELF setExcludedTypes(Set<Integer> excludedTypes) {
    this.excludedTypes = excludedTypes;
    return self();
  }

  public T getPattern() {
    return pattern;
  }

  public Supplier<T> getFactory() {
    return factory;
  }

  public Long getNodeId() {
    return nodeId;
  }

  /**
   * With bidirectional unset, only the OUT side is opened.
   */
  public IndexSource<T> openIndex() { return (bidirectional) ? openBidirectional() : openDirection(EdgeDirection.OUT);}
  public abstract IndexSource<T> openDirection(EdgeDirection dir);
  /**
   * OUT is always the first source and IN the second, merged in fixedDirection or concatenated
   * when it is null.
   */
  public IndexSource<T> openBidirectional() { return new MergedIndex<T>(openDirection(EdgeDirection.OUT), openDirection(EdgeDirection.IN), this.factory, this.fixedDirection);}

  /**
   * Copies every field into a factory-made triple and then exchanges subject and object, leaving
   * this.pattern untouched.
   */
  protected T copyPattern(){
    T reverseTriple = this.factory.get();
    reverseTriple.copyFrom(this.pattern);
    reverseTriple.setSubject(pattern.getObject());
    reverseTriple.setObject(pattern.getSubject());
    return reverseTriple;
  }
  protected TripleOrder reverseDirection(){
    // The mapping is null to null, PSO to POS, POS to PSO, and any other order to POS.
    TripleOrder reverseDir;
    if (fixedDirection == null) reverseDir = null;
    else if (fixedDirection.equals(TripleOrder.PSO)) reverseDir = TripleOrder.POS;
    else if (fixedDirection.equals(TripleOrder.POS)) reverseDir = TripleOrder.PSO;
    else reverseDir = TripleOrder.POS; //other fixed directions reverse to POS
    return reverseDir;
  }
}
