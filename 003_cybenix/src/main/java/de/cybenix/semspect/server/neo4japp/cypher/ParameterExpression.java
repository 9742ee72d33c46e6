/*
 * Renders a named query parameter, inlining its formatted value when the parameters hold one and
 * otherwise leaving a $name placeholder; also provides a single-pass multi-string replace used by
 * value formatting.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ParameterExpression implements ValueExpression {

    private final String name;
    private final ValueFormat formatter;

    public ParameterExpression(String name, ValueFormat formatter) {
        this.name = name;
        this.formatter = formatter;
    }

    @Override
    public String render2(QueryParams params) {
        // containsKey rather than a null check, so a key mapped to null still reaches the
        // formatter; name x with {x: 5} and OTHER gives "5", with no x it gives "$x".
        if (params.getParameters().containsKey(name)) {
            Object value = params.getParameters().get(name);
            return formatter.format(value);
        } else {
            return "$" + name;
        }
    }

    public static String replaceEach(String string, Map<String, String> replacements) {
        // An empty map would build an empty pattern that matches at every position, so the input
        // is returned unchanged.
        if (replacements.isEmpty()) {
            return string;
        }
        Map<String, String> escapedReplacements = new HashMap<>(replacements);
        // Backslashes and dollar signs in the values are escaped because appendReplacement treats
        // them as special characters.
        replacements.forEach((k, v) -> escapedReplacements.put(k, Matcher.quoteReplacement(v)));

        // build pattern
        String pattern = escapedReplacements
            .keySet()
            .stream()
            .map(Pattern::quote)
            .collect(Collectors.joining("|"));

        // process
        Matcher matcher = Pattern.compile(pattern).matcher(string);

        // iterate
        StringBuilder output = new StringBuilder();
        // One pass over the input, so inserted text is never rescanned; each match is exactly one
        // quoted key, so the lookup by matched text finds its value.
        while (matcher.find()) {
            matcher.appendReplacement(output, escapedReplacements.get(matcher.group()));
        }
        matcher.appendTail(output);
        return output.toString();
    }
}
