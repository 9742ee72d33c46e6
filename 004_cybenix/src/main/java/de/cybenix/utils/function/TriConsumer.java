package de.cybenix.utils.function;

/**
 * A three-argument counterpart of BiConsumer, used only for side effects.
 */
@FunctionalInterface
public interface TriConsumer<V1, V2, V3> {
	/**
	 * Consumes the given operands.
	 *
	 * @param operand0 The first operand.
	 * @param operand1 The second operand.
	 * @param operand2 The last operand.
	 */
	void accept(V1 operand0, V2 operand1, V3 operand2);
}
