package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.configuration.PayloadResolutionConfiguration;
import de.cybenix.semspect.server.core.error.NotFoundException;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.registry.ServerSettings;
import de.cybenix.semspect.server.core.registry.UrlCheckSettings;

public class PayloadResolverImpl implements ServerSettings {


    private final DatabaseContext rdfBackend;

    final PayloadResolutionConfiguration payloadResolution;

    public PayloadResolverImpl(DatabaseContext rdfBackend) {
        this.rdfBackend = rdfBackend;
        // The payload resolution configuration is read once, at construction, and shared with the
        // policies created by urlSettings.
        this.payloadResolution = rdfBackend.getCoreConfig().getPayloadResolution();
    }

    public static PayloadResolverImpl of(DatabaseContext backend) {
        return new PayloadResolverImpl(backend);
    }

    @Override
    public String resolveName(String identifier) {
        var indexDatabase = rdfBackend.getDefaultUserExploration().getStore().getNameIndex();
        String resolved = indexDatabase.lookup(identifier);
        if (resolved == null) {
            throw new NotFoundException("Identifier not found.");
        }
        // The literal is unwrapped first, so the checks below apply to its lexical form and not to
        // the quoted form.
        if (resolved.startsWith("\"")) {
            resolved = LiteralConverter.getLexicalForm(resolved);
        }

        if (resolved.startsWith("_:")) {
            throw new BadRequestException("Resolved identifier is a blank node: " + identifier);
        }
        // The scheme check ignores case, but the original string is returned unchanged. Only http,
        // https and data identifiers pass.
        String lower = resolved.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("data:")) {
            throw new BadRequestException("Resolved identifier is an unsupported type: " + identifier);
        }
        return resolved;
    }

    @Override
    public UrlCheckSettings urlSettings() {
        return new PayloadResolutionPolicyImpl(this);
    }


}
