/*
 * Checks cell values against the text condition of a multi-column filter. The pattern is compiled
 * once when the filter is constructed. A cell counts as a hit only for a property among the
 * filter's definitions, and only when any of its values contains a match.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.tinylog.Logger;

public class SingleHitFilter implements HitFilter
{
    private final DefinitionSetFilter filter;
    private final Predicate<String> valuePredicate;

    SingleHitFilter(DefinitionSetFilter filter)
    {
        this.filter = filter;
        Pattern pattern = buildPattern(filter.getOptions());
        Logger.debug("Pattern of multi column filter {}", pattern.toString());
        this.valuePredicate = q -> pattern.matcher(q).find();
    }

    public static Pattern buildPattern(FlaggedFilterCondition flaggedCondition)
    {
        // Example: value a.b taken as plain text, whole word, ignoring case gives (?i)\b\Qa.b\E\b.
        // A regular expression is wrapped in a group so that an alternation such as x|y stays
        // inside the word boundaries.
        String condition = flaggedCondition.getValue();
        String s;
        if(!flaggedCondition.isUseRegularExpression())
        {
            s = Pattern.quote(condition);
        }
        else
        {
            s = "(" + condition + ")";
        }
        if(flaggedCondition.isMatchWholeWord())
        {
            s = "\\b" + s + "\\b";
        }
        if(!flaggedCondition.isMatchCase())
        {
            s = "(?i)" + s; // case insensitive
        }

        return Pattern.compile(s);
    }

    @Override
    public boolean containsHit(AbstractCellWithHitDTO<?> entity, DossierPropertyDescriptor property)
    {
        // find looks for a match anywhere inside a value rather than requiring the whole value to
        // match.
        return filter.getDefinitions().contains(property) && entity.getValuesAsString().map(Object::toString)
                .anyMatch(valuePredicate);
    }
}
