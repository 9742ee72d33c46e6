/*
 * Builds identifiers by wrapping a name between a fixed prefix and a fixed suffix, and recognizes
 * identifiers that carry both affixes. The static factories only choose which affixes are set.
 */
package de.cybenix.semspect.server.core.support.naming;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

public class AffixNameScheme implements NameScheme<String> {

    private final String prefix;
    private final String suffix;

    public AffixNameScheme(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static AffixNameScheme ofSuffix(String suffix) {
        return new AffixNameScheme("", suffix);
    }

    public static AffixNameScheme ofPrefix(String prefix) {
        return new AffixNameScheme(prefix, "");
    }

    public static AffixNameScheme of(String prefix, String suffix) {
        return new AffixNameScheme(prefix, suffix);
    }

    @Override
    public Identifier create(String name) {
        // The name sits between the affixes, so prefix "tmp_", suffix "_x" and name "a" give the
        // identifier "tmp_a_x".
        return ModelFactory.identifierOf(prefix + name + suffix);
    }

    @Override
    public boolean matches(Identifier name) {
        // The two ends are checked separately, and nothing checks the text between them.
        return Identifier.endsWith(name, suffix) && Identifier.startsWith(name, prefix);
    }

}
