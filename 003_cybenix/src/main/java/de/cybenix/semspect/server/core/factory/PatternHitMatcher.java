/*
 * Decides whether a details cell holds a hit for a multi-column filter. The cell's definition must
 * belong to the filter, and one of its values must contain a match of the filter's pattern.
 * toPattern builds such a regex from a PropertyFilterSpec.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.action.DossierActions;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.MultiColumnFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterSpec;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.tinylog.Logger;

public class PatternHitMatcher implements HitMatcher {
    final private MultiColumnFilter filter;
    final private Predicate<String> matcher;

    PatternHitMatcher(MultiColumnFilter filter) {
        this.filter = filter;
        Pattern pattern = DossierActions.buildPattern(filter.getData());
        Logger.debug("Pattern of multi column filter {}", pattern.toString());
        // find accepts a match anywhere in the text, not only one covering the whole string.
        this.matcher = (text) -> pattern.matcher(text).find();
    }

    /**
     * Plain values are quoted so that regex characters count literally; regex values are wrapped
     * in a group so that the word boundaries apply to the whole alternation. For example, the
     * regex value a|b with whole-word matching and case ignored becomes (?i)\b(a|b)\b.
     */
    public static Pattern toPattern(PropertyFilterSpec filter) {
        final String value = filter.getValue();
        String regex;
        if (!filter.isUseRegularExpression()) {
            regex = Pattern.quote(value);
        } else {
            regex = "(" + value + ")";
        }
        if (filter.isMatchWholeWord()) {
            regex = "\\b" + regex + "\\b";
        }
        if (!filter.isMatchCase()) {
            regex = "(?i)" + regex;
        }
        return Pattern.compile(regex);
    }

    @Override
    public boolean containsHit(AbstractCellWithHitDTO<?> dto, PropertyDefinition definition) {
        return filter.getDefinitions().contains(definition) && dto.getValuesAsString().map(Object::toString).anyMatch(matcher);
    }
}
