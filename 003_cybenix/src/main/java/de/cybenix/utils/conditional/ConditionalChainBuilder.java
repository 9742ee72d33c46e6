package de.cybenix.utils.conditional;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Collects conditional functions in order and builds a ConditionalChain from them: the first
 * conditional whose predicate matches gives the result; when none matches, the fallback (empty
 * unless otherwise sets one) does.
 */
public class ConditionalChainBuilder<I, O> {

    private final List<ConditionalFunction<I, O>> conditionals = new ArrayList<>();
    private ChainableFunction<I, Optional<O>> fallback = input -> Optional.empty();

    public ConditionalChainBuilder<I, O> add(ConditionalFunction<I, O> conditional) {
        conditionals.add(conditional);
        return this;
    }

    public ConditionalChainBuilder<I, O> when(Predicate<I> predicate, ChainableFunction<I, O> function) {
        return add(new ConditionalFunction<>(predicate, function));
    }

    ConditionalChainBuilder<I, O> addBranch(Predicate<I> predicate, ChainableFunction<I, O> function) {
        return when(predicate, function);
    }

    public ConditionalChainBuilder<I, O> otherwise(ChainableFunction<I, Optional<O>> fallback) {
        this.fallback = fallback;
        return this;
    }

    public ConditionalChain<I, O> build() {
        return new ConditionalChain<>(new ArrayList<>(conditionals), fallback);
    }
}
