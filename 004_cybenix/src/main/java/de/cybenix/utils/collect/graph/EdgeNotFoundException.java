package de.cybenix.utils.collect.graph;

/**
 * Runtime exception that is thrown if a user tries to remove a non-present edge from the graph
 **/
public class EdgeNotFoundException extends RuntimeException {

	/**
	 * Constructs a EdgeNotFoundException with a message telling the edge that was
	 * tried to be removed
	 *
	 * @param edge the edge that would have been removed
	 */
	public EdgeNotFoundException(Edge edge) {
		// The message uses the edge's toString; EdgeImpl prints the endpoints and the content.
		super("Edge " + edge + " not contained in the graph");
	}

}
