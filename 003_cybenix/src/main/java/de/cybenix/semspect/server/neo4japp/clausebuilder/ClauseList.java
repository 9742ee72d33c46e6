/*
 * Collects Cypher clause fragments in the order they are added and renders them as one string,
 * with each clause on its own line. Rendering needs query parameters: describe and toString use
 * QueryParams.defaults(), while renderInContext uses whatever parameters the factory currently
 * holds.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.Renderable2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ClauseList implements Renderable2 {
	private final List<Renderable2> clauses = new ArrayList<>();
	/**
	 * Marked transient, so Java serialization skips it; only renderInContext and getFactory read
	 * it.
	 */
	private final transient CypherFactory factory;

	public ClauseList(CypherFactory factory) {
		this.factory = factory;
	}

	public String describe() {
		return render(QueryParams.defaults());
	}

	public String renderInContext() {
		return render(getFactory().getParams());
	}

	@Override
	public String render(QueryParams params) {
		// Every clause is rendered with the same params and the results are joined with a newline,
		// so an empty list renders as an empty string.
		return clauses.stream()
				.map(clause -> clause.render(params))
				.collect(Collectors.joining("\n"));
	}

	@Override
	public String toString() {
		return describe();
	}

	/**
	 * The renderables are added only when b is true, but the caller has already built them either
	 * way.
	 */
	public void addIf(boolean b, Renderable2... renderables) {
		if (b) {
			add(renderables);
		}
	}

	public void add(Renderable2... renderables) {
		this.clauses.addAll(Arrays.asList(renderables));

	}

	public CypherFactory getFactory() {
		return factory;
	}

	public void addAll(List<Renderable2> left) {
		this.clauses.addAll(left);
	}

	public boolean isEmpty() {
		return this.clauses.isEmpty();
	}

	public Renderable2 get(int i) {
		return this.clauses.get(i);
	}

	/**
	 * Returns an empty Optional rather than throwing when no clause has been added.
	 */
	public Optional<Renderable2> last() {
		if (clauses.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(clauses.get(clauses.size() - 1));
	}

	public int size() {
		return this.clauses.size();
	}
}
