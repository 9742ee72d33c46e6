/*
 * Presents a CategoryGraph view that forwards reads, the mark, prune, inherit, lock and close flag
 * setters, bindNode and removeKey to a delegate graph. Other writes, such as setEntry, setVersion,
 * the label writes, removeDefinition, attachNode, addEdge and removeLabelIndex, throw
 * UnsupportedOperationException, and forModel throws NotImplementedException. A second graph,
 * outer, is kept alongside and is never consulted by the forwarding methods; unwrap is the one way
 * to get it back. Callers use the wrapper for lookups against delegate and unwrap it when they
 * need the outer graph.
 */
package de.cybenix.semspect.server.core.category.graph;

import de.cybenix.semspect.server.core.exception.NotImplementedException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFilter;
import de.cybenix.utils.pair.Pair;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class DelegatingStorage implements CategoryGraph {
	/**
	 * delegate serves every forwarded call; outer is read only by unwrap, so changing it never
	 * alters what the wrapper's own methods return.
	 */
	private final CategoryGraph outer, delegate;
	
	/**
	 * Package-private, so outside the package instances come from of; neither argument is checked
	 * for null, so a null delegate fails only on the first forwarded call.
	 */
	DelegatingStorage(CategoryGraph outer, CategoryGraph delegate) {
		this.outer = outer;
		this.delegate = delegate;
	}
	
	public static DelegatingStorage of(CategoryGraph outer, CategoryGraph delegate) {
		return new DelegatingStorage(outer, delegate);
	}
	
	@Override
	public Category2 lookupDefinition(Identifier url) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Category2 resolveDefinition(Identifier url) {
		return delegate.resolveDefinition(url);
	}
	
	@Override
	public boolean getMarked(Category2 key) {
		return delegate.getMarked(key);
	}
	
	@Override
	public void setMarked(Category2 key, boolean marked) {
		delegate.setMarked(key, marked);
	}
	
	@Override
	public boolean getPruned(Category2 key) {
		return delegate.getPruned(key);
	}
	
	@Override
	public void setPruned(Category2 key, boolean pruned) {
		delegate.setPruned(key, pruned);
	}
	
	@Override
	public boolean getInherited(Category2 key) {
		return delegate.getInherited(key);
	}
	
	@Override
	public void setInherited(Category2 key, boolean inherited) {
		delegate.setInherited(key, inherited);
	}
	
	@Override
	public boolean getLocked(Category2 key) {
		return delegate.getLocked(key);
	}
	
	@Override
	public void setLocked(Category2 key, boolean locked) {
		delegate.setLocked(key, locked);
	}
	
	@Override
	public boolean getClosed(Category2 key) {
		return delegate.getClosed(key);
	}
	
	@Override
	public void setClosed(Category2 key, boolean closed) {
		delegate.setClosed(key, closed);
	}
	
	@Override
	public CustomCategoryView getEntry(Key key) {
		return delegate.getEntry(key);
	}
	
	@Override
	public void setEntry(Key key, CustomCategoryView value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CategoryGraph forModel(Text modelId) {
		throw new NotImplementedException();
	}
	
	
	@Override
	public void bindNode(Identifier url, Category2 context) {
		delegate.bindNode(url, context);
	}
	
	@Override
	public void removeKey(Identifier identifier) {
		delegate.removeKey(identifier);
	}
	
	@Override
	public Category2 getNodeDefinition(Identifier url) {
		return delegate.getNodeDefinition(url);
	}
	
	@Override
	public Optional<Category2> find(Identifier id) {
		return delegate.find(id);
	}
	
	@Override
	public IdSet getDescription(Category2 mNode) {
		return delegate.getDescription(mNode);
	}
	
	@Override
	public long getVersion(Category2 mNode) {
		return delegate.getVersion(mNode);
	}
	
	@Override
	public void setVersion(Category2 mNode, long version) {
		// Versions are readable through getVersion but cannot be changed through the wrapper.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Set<String> getLabels(Category2 mNode) {
		return delegate.getLabels(mNode);
	}
	
	@Override
	public <DT> void writeLabel(Category2 uri, Label2<DT> label, Text scope, DT value) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void removeDefinition(Category2 url) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void attachNode(Identifier url, Category2 entry) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Category2> getAllCategories() {
		return delegate.getAllCategories();
	}

	@Override
	public String getCaption(Category2 category) {
		return delegate.getCaption(category);
	}
	
	@Override
	public Set<String> getAliases(Category2 category) {
		return delegate.getAliases(category);
	}
	
	@Override
	public String getComment(Category2 category) {
		return delegate.getComment(category);
	}
	
	@Override
	public String stringOf(Identifier identifier) {
		return delegate.stringOf(identifier);
	}
	
	@Override
	public <DT> void writeLabelSlot(Category2 category, Label2<DT> label, Text scope, DT value) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Set<Category2> descendants(Category2 category, ClosureFilter<Category2> closureFilter) {
		return delegate.descendants(category, closureFilter);
	}
	
	@Override
	public Set<Category2> getSubDefinitions(Category2 identifier) {
		return delegate.getSubDefinitions(identifier);
	}
	
	@Override
	public Set<Category2> getSuperDefinitions(Category2 identifier) {
		return delegate.getSuperDefinitions(identifier);
	}
	
	@Override
	public Set<Category2> ancestors(Category2 category, ClosureFilter<Category2> closureFilter) {
		return delegate.ancestors(category, closureFilter);
	}
	
	@Override
	public Set<Category2> getInverses(Category2 identifier) {
		return delegate.getInverses(identifier);
	}
	
	@Override
	public Set<Category2> getEquivalents(Category2 identifier, ClosureFilter<Category2> closureFilter) {
		return delegate.getEquivalents(identifier, closureFilter);
	}
	
	@Override
	public Set<Category2> parents(Category2 category) {
		return delegate.parents(category);
	}
	
	@Override
	public void addEdge(Category2 source, Category2 target) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void removeLabelIndex(Category2 category) {
		throw new UnsupportedOperationException();
	}
	

	
	@Override
	public Stream<Pair<Category2, Category2>> edges() {
		return delegate.edges();
	}
	
	/**
	 * Removes one level of wrapping: for a DelegatingStorage it returns the stored outer graph,
	 * not delegate, and any other graph comes back as passed. If outer is itself a
	 * DelegatingStorage, it is returned still wrapped.
	 */
	public static CategoryGraph unwrap(CategoryGraph storage) {
		if (storage.isInstance(DelegatingStorage.class)) {
			return storage.cast(DelegatingStorage.class).outer;
		} else {
			return storage;
		}
	}
}
