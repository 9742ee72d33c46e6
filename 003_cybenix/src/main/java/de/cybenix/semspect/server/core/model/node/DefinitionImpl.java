/*
 * A mutable definition node that holds a selector, mode, property filter and set of outgoing links
 * under a fixed id. The selector, mode, filter and links can be replaced through chainable
 * setters, while the id and strict flag stay fixed. Equality and hash are delegated to the
 * Definition interface's static helpers.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.mode.Mode;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Set;
import java.util.stream.Stream;

public class DefinitionImpl implements Definition {
	private final Identifier id;
	private Selector selector;
	private Mode mode;
	private PropertyFilter filter;
	private Set<Link> links;

	/**
	 * Reported by isResolved; DossierBuilder passes its dossier flag here.
	 */
	private final boolean strict;

	public DefinitionImpl(
			Identifier id,
			Selector selector,
			Mode mode,
			PropertyFilter filter,
			Set<Link> links,
			boolean strict) {
		this.id = id;
		this.selector = selector;
		this.mode = mode;
		this.filter = filter;
		this.links = links;
		this.strict = strict;
	}

	@Override
	public Selector getSelector() {
		return selector;
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public PropertyFilter getFilter() {
		return filter;
	}

	@Override
	public boolean isResolved() {
		// Resolution is the strict flag set at construction, not something derived from the links.
		return strict;
	}

	@Override
	public Stream<Link> linkStream() {
		return links.stream();
	}

	/**
	 * Package-private, so only code in this package, such as DossierBuilder.link, adds links. It
	 * mutates the current set in place, so that set must be modifiable.
	 */
	void addLink(LinkImpl link) {
		links.add(link);
	}

	@Override
	public Identifier getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {return true;}
		if(!(o instanceof Definition)) {return false;}
		// Any Definition, not only a DefinitionImpl, can compare equal; Definition.sameIdentity
		// decides.
		return Definition.sameIdentity(this, (Definition) o);
	}

	@Override
	public int hashCode() {
		return Definition.identityHash(this);
	}

	/**
	 * Setters change this instance and return it; they do not create a copy.
	 */
	public DefinitionImpl setSelector(Selector selector) {
		this.selector = selector;
		return this;
	}

	public DefinitionImpl setMode(Mode mode) {
		this.mode = mode;
		return this;
	}

	public DefinitionImpl setFilter(PropertyFilter filter) {
		this.filter = filter;
		return this;
	}

	public DefinitionImpl setLinks(Set<Link> links) {
		this.links = links;
		return this;
	}

	/**
	 * Changes this definition in place and returns it, so every holder of this reference sees the
	 * new filter.
	 */
	@Override
	public Definition withFilter(PropertyFilter filter) {
		return setFilter(filter);
	}
}
