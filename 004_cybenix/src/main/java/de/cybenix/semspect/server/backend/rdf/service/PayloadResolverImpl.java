/*
 * Turns a store identifier into a URL string. resolveName looks the identifier up in the default
 * exploration's dictionary, first as an IRI and then as a quoted literal. A literal is reduced to
 * its lexical form, and the result is accepted only if it is an http, https or data URL. An
 * unknown identifier raises NotFoundException; blank nodes and other forms raise
 * BadRequestException. urlSettings wraps this resolver so that URL checks read the same
 * configuration, which the constructor fetches once.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.configuration.PayloadResolutionConfiguration;
import de.cybenix.semspect.server.core.error.NotFoundException;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.registry.UrlCheckSettings;

public class PayloadResolverImpl implements ServerSettings {


    private final DatabaseContext rdfBackend;

    /**
     * Package-visible so PayloadResolutionPolicyImpl can read it; fetched once, when the resolver
     * is constructed.
     */
    final PayloadResolutionConfiguration payloadResolution;

    public PayloadResolverImpl(DatabaseContext rdfBackend) {
        this.rdfBackend = rdfBackend;
        this.payloadResolution = rdfBackend.getCoreConfig().getPayloadResolution();
    }

    public static PayloadResolverImpl of(DatabaseContext backend) {
        return new PayloadResolverImpl(backend);
    }

    @Override
    public String resolveName(String identifier) {
        String resolved = lookupTerm(rdfBackend.getDefaultUserExploration().getDictionary(), identifier);
        if (resolved == null) {
            throw new NotFoundException("Identifier not found.");
        }
        // A leading quote marks a literal. For example, "abc" found only in quoted form becomes
        // abc, which then fails the scheme check below.
        if (resolved.startsWith("\"")) {
            resolved = LiteralConverter.getLexicalForm(resolved);
        }

        if (resolved.startsWith("_:")) {
            throw new BadRequestException("Resolved identifier is a blank node: " + identifier);
        }
        String lower = resolved.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("data:")) {
            throw new BadRequestException("Resolved identifier is an unsupported type: " + identifier);
        }
        return resolved;
    }

    /**
     * The term as the store holds it: the identifier as an IRI, else as a plain literal (then
     * quoted). Null when the store holds neither.
     */
    private static String lookupTerm(CompactDictionary dictionary, String identifier) {
        // Ids at or below zero mean not found. The plain form is tried first, so an identifier
        // held both as an IRI and as a literal resolves to the IRI.
        long id = dictionary.findId(identifier, TripleRole.OBJECT);
        if (id <= 0) {
            id = dictionary.findId("\"" + identifier + "\"", TripleRole.OBJECT);
        }
        if (id <= 0) {
            return null;
        }
        CharSequence term = dictionary.getObjectString(id);
        return term == null ? null : term.toString();
    }

    @Override
    public UrlCheckSettings urlSettings() {
        // A new policy is created on each call, and every one shares this resolver's
        // configuration.
        return new PayloadResolutionPolicyImpl(this);
    }


}
