/*
 * Static factory methods that turn strings, longs and identifiers into the model's typed id
 * objects. Most of them first wrap the value in a StringIdentifier via identifierOf and then wrap
 * that in the matching implementation class. The class also holds shared constant ids and a
 * counter that gives each new dossier definition a distinct generated name. Static fields are
 * initialised in declaration order, and the constants only call factory methods, which read no
 * other static field.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.identity.AttributeIdImpl;
import de.cybenix.semspect.server.core.identity.CategoryDossierDefinitionIdImpl;
import de.cybenix.semspect.server.core.identity.CategoryIdImpl;
import de.cybenix.semspect.server.core.identity.CustomCategoryIdImpl;
import de.cybenix.semspect.server.core.identity.DossierDefinitionIdImpl;
import de.cybenix.semspect.server.core.identity.LeafCategoryIdImpl;
import de.cybenix.semspect.server.core.identity.RelationDossierDefinitionIdImpl;
import de.cybenix.semspect.server.core.identity.RelationIdImpl;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueMarker;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.model.dossier.definition.SimpleConnectionPropertyId;
import de.cybenix.semspect.server.core.support.naming.UuidNameScheme;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

public class ModelFactory {

    public static final DataVersionId IGNORE = dataVersionIdOf("IGNORE");
    public static final DataVersionId INVALID = dataVersionIdOf("INVALID");
    public static final DataVersionId UNKNOWN = dataVersionIdOf("UNKNOWN");

    public static final RootScope UNKNOWN_USER = rootScopeOf("UNKNOWN_USER");

    /**
     * Reserved ids carry a "semspect:" prefix, which Identifier.startsWith can test for.
     */
    public static final Identifier OBJECT_HEADER = identifierOf("semspect:OBJECT_HEADER");

    public static final Identifier PREDECESSOR_COUNT_ID = identifierOf("semspect:PREDECESSOR_COUNT_ID");
    public static final Identifier LEFT_OBJECT = identifierOf("semspect:LEFT_OBJECT");
    public static final Identifier LEFT_OBJECT_LABEL = identifierOf("semspect:LEFT_OBJECT_LABEL");
    public static final Identifier RIGHT_OBJECT = identifierOf("semspect:RIGHT_OBJECT");
    public static final Identifier RIGHT_OBJECT_LABEL = identifierOf("semspect:RIGHT_OBJECT_LABEL");

    public static final Identifier RELATION = identifierOf("semspect:RELATION");

    /**
     * The folder root uses a "FOLDER:" prefix rather than the "semspect:" one used above.
     */
    public static final Identifier ROOT_FOLDER = identifierOf("FOLDER:ROOT");

    /**
     * Shared name scheme that wrappedIdentifierOf(ScopeIdentifier) uses to create the second half
     * of a wrapped id.
     */
    public static final UuidNameScheme<Void> EMPTY_VOID_KEY = new UuidNameScheme<>("");

    /**
     * Shared by objectDefinitionOf and resourceDefinitionOf. getAndIncrement is atomic, so
     * concurrent calls in one process never draw the same number. Both kinds of definition share
     * one sequence: successive calls yield "DossierDefinition: 0", then "DossierDefinition: 1",
     * whichever method is called.
     */
    private static final AtomicLong dossierCounter = new AtomicLong();

    /**
     * Most factories below wrap their string through this method, so the ids they build are
     * StringIdentifier instances that compare equal by string content.
     */
    public static Identifier identifierOf(@Nonnull String value) {
        return new StringIdentifier(value);
    }

    public static Identifier identifierOf(long value) {
        // Uses the decimal form of the number, so 42 and "42" give equal identifiers, and asLong
        // on the result gives back 42.
        return identifierOf("" + value);
    }

    public static DataVersionId dataVersionIdOf(String value) {
        return new DataVersionIdImpl(identifierOf(value));
    }

    public static DataVersionId dataVersionIdOf(long value) {
        return new DataVersionIdImpl(identifierOf(value));
    }


    public static ScopeIdentifier scopeIdentifierOf(String uuidName) {
        return new ScopeIdentifierImpl(identifierOf(uuidName));
    }

    public static RootScope rootScopeOf(String name) {
        return new RootScopeImpl(identifierOf(name));
    }

    /**
     * Convenience overload that builds both the root scope and the scope id from strings before
     * pairing them.
     */
    public static ScopedIdentifier scopedIdentifierOf(String root, String scope) {
        return scopedIdentifierOf(rootScopeOf(root), scopeIdentifierOf(scope));
    }

    public static ScopedIdentifier scopedIdentifierOf(RootScope rootScope, ScopeIdentifier scopeIdentifier) {
        return new ScopedIdentifierImpl(rootScope, scopeIdentifier);
    }

    public static SessionIdentifier sessionIdentifierOf(String sessionId) {
        return new SessionIdImpl(identifierOf(sessionId));
    }

    /**
     * A Locator is backed by a DatabaseId around the named identifier.
     */
    public static Locator locatorOf(String name) {
        return new DatabaseId(identifierOf(name));
    }

    public static Concept conceptOf(Identifier id) {
        return new CategoryIdImpl(id);
    }

    public static Concept conceptOf(String name) {
        return new CategoryIdImpl(identifierOf(name));
    }

    /**
     * Note the backing classes: a Category2 is a CustomCategoryIdImpl, while a Concept built by
     * conceptOf is a CategoryIdImpl.
     */
    public static Category2 categoryOf(final Identifier identifier) {
        return new CustomCategoryIdImpl(identifier);
    }

    /**
     * Every call creates a new leaf id around the shared Concept.IN_NO_CATEGORY value.
     */
    public static Node2 leafCategory() {
        return new LeafCategoryIdImpl(Concept.IN_NO_CATEGORY);
    }

    /**
     * Resources are IdWrapper instances, so they order like the identifier they wrap.
     */
    public static Resource2 resourceOf(Identifier identifier) {
        return new IdWrapper(identifier);
    }

    public static Resource2 resourceOf(String name) {
        return resourceOf(identifierOf(name));
    }

    /**
     * Top concepts are RelationIdImpl instances, created from a name or from an existing id.
     */
    public static TopConcept topConceptOf(String name) {
        return new RelationIdImpl(identifierOf(name));
    }

    public static TopConcept topConceptOf(Identifier relationId) {
        return new RelationIdImpl(relationId);
    }

    public static Dossier dossierOf(String name, String type) {
        return new AttributeIdImpl(identifierOf(name), type);
    }

    public static Dossier dossierOf(String name) {
        // The one-argument form passes null as the type.
        return dossierOf(name, null);
    }

    public static ConnectionDossierPropertyId connectionPropertyIdOf(String name, String type) {
        // Prefixes the name with "REL::", which relationIdOf strips off again: the name "owns"
        // becomes the id "REL::owns".
        return new SimpleConnectionPropertyId(identifierOf("REL::" + name), type);
    }

    public static ConnectionDossierPropertyId connectionPropertyIdOf(String name) {
        return connectionPropertyIdOf(name, null);
    }

    /**
     * Unlike the string overloads, this uses the given identifier unchanged and adds no "REL::"
     * prefix, so relationIdOf recovers a name only if the caller's id already carries that prefix.
     */
    public static ConnectionDossierPropertyId connectionPropertyIdOf(Identifier identifier, String label) {
        return new SimpleConnectionPropertyId(identifier, label);
    }

    public static ObjectDefinitionHolder objectDefinitionOf(Concept concept) {
        // Each call draws a fresh counter value, so two definitions for the same concept still get
        // different ids.
        return new CategoryDossierDefinitionIdImpl(identifierOf("DossierDefinition: " + dossierCounter.getAndIncrement()), concept);
    }

    public static ResourceDefinitionHolder resourceDefinitionOf(TopConcept relationId) {
        return new RelationDossierDefinitionIdImpl(identifierOf("DossierDefinition: " + dossierCounter.getAndIncrement()), relationId);
    }

    public static DossierValueMarker sectionMarkerOf(Concept categoryId) {
        // Derives the marker id from the concept's own id string, so equal concept ids give equal
        // marker ids: a concept with id "Person" yields "section::Person".
        return valueMarkerOf(identifierOf("section::" + categoryId.getIdentifier().asString()));
    }

    public static DossierValueMarker valueMarkerOf(Identifier identifier) {
        return new DossierDefinitionIdImpl(identifier);
    }

    public static WrappedIdentifier wrappedIdentifierOf(ScopeIdentifier scopeIdentifier) {
        // Joins the scope id string, a hyphen and a name newly created by EMPTY_VOID_KEY into one
        // identifier.
        return new WrappedIdentifier(identifierOf(scopeIdentifier.asString() + "-" + EMPTY_VOID_KEY.create(null).asString()));
    }

    public static WrappedIdentifier wrappedIdentifierOf(String unwrapped) {
        return new WrappedIdentifier(identifierOf(unwrapped));
    }

    public static Optional<String> relationIdOf(Identifier attributeId) {
        final String attribute = attributeId.asString();
        // Returns what follows the "REL::" prefix, so "REL::owns" gives "owns"; an id without the
        // prefix gives an empty Optional.
        if (attribute.startsWith("REL::"))
            return Optional.of(attribute.substring("REL::".length()));
        else
            return Optional.empty();
    }
}
