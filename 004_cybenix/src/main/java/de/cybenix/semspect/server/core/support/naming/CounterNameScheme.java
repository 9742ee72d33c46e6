/*
 * Names identifiers with a running number placed inside an affix scheme, and recognizes them by
 * that scheme's affixes alone.
 */
package de.cybenix.semspect.server.core.support.naming;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.concurrent.atomic.AtomicLong;

public class CounterNameScheme implements NameScheme<Void> {

    private final AffixNameScheme scheme;

    /**
     * Starts at 0 and is shared by every create call on this instance. AtomicLong keeps concurrent
     * calls from receiving the same number.
     */
    private final AtomicLong counter = new AtomicLong();

    public CounterNameScheme(AffixNameScheme scheme) {
        this.scheme = scheme;
    }

    public static CounterNameScheme of(String prefix) {
        return new CounterNameScheme(AffixNameScheme.ofPrefix(prefix));
    }

    @Override
    public Identifier create(Void unused) {
        // getAndIncrement returns the value before the increment, so with prefix "n" the first two
        // calls give "n0" and "n1". The argument is ignored.
        return scheme.create("" + counter.getAndIncrement());
    }

    @Override
    public boolean matches(Identifier modified) {
        return scheme.matches(modified);
    }
}
