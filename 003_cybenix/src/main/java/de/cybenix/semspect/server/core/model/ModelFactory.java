/*
 * Central factory for model values: shared marker and identifier constants plus static methods
 * that wrap strings or numbers in concrete id types. Most methods funnel text through identifierOf
 * before wrapping it. The two dossier definition methods share one atomic counter, so their
 * generated ids differ from each other within a run, and uniqueIdOf combines a scope with a
 * generated suffix.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.impl.AttributeId;
import de.cybenix.semspect.server.core.common.impl.CategoryDefinitionImpl;
import de.cybenix.semspect.server.core.impl.CategoryId;
import de.cybenix.semspect.server.core.impl.CustomCategoryId;
import de.cybenix.semspect.server.core.impl.DossierEntry;
import de.cybenix.semspect.server.core.impl.IdentifiedDossierNode;
import de.cybenix.semspect.server.core.impl.PredefinedCategoryId;
import de.cybenix.semspect.server.core.impl.RelationId;
import de.cybenix.semspect.server.core.id.UuidIdGenerator;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierSection;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

public class ModelFactory
{

    /**
     * Marker versions built from fixed names; as class constants they are single instances shared
     * by every caller.
     */
    public static final FrontendDataVersion IGNORE = markerOf("IGNORE");
    public static final FrontendDataVersion INVALID = markerOf("INVALID");
    public static final FrontendDataVersion UNKNOWN = markerOf("UNKNOWN");
    public static final UserIdentifier UNKNOWN_USER = userOf("UNKNOWN_USER");

    public static final Identifier OBJECT_HEADER = identifierOf("semspect:OBJECT_HEADER");
    public static final Identifier PREDECESSOR_COUNT_ID = identifierOf("semspect:PREDECESSOR_COUNT_ID");
    public static final Identifier LEFT_OBJECT = identifierOf("semspect:LEFT_OBJECT");
    public static final Identifier LEFT_OBJECT_LABEL = identifierOf("semspect:LEFT_OBJECT_LABEL");
    public static final Identifier RIGHT_OBJECT = identifierOf("semspect:RIGHT_OBJECT");
    public static final Identifier RIGHT_OBJECT_LABEL = identifierOf("semspect:RIGHT_OBJECT_LABEL");
    public static final Identifier RELATION = identifierOf("semspect:RELATION");
    public static final Identifier ROOT_FOLDER = identifierOf("FOLDER:ROOT");

    /**
     * Source of the generated suffix in uniqueIdOf.
     */
    public static final UuidIdGenerator<Void> EMPTY_TEXT = new UuidIdGenerator<>("");


    public static Identifier identifierOf(@Nonnull String id) {
        // Equality and hashing of the result are by exact string, so identifierOf("a") equals any
        // other SimpleIdentifier with text a.
        return new SimpleIdentifier(id);
    }

    public static Identifier identifierOfLong(long id) {
        // Renders the number in decimal, e.g. 42 becomes "42", so asLong on the result returns 42
        // again.
        return new SimpleIdentifier("" + id);
    }

    public static FrontendDataVersion markerOf(String s) {
        return new FrontendDataVersionImpl(identifierOf(s));
    }

    public static FrontendDataVersion markerOfLong(long id) {
        return new FrontendDataVersionImpl(identifierOfLong(id));
    }

    public static DataStore scopeOf(String s) {
        return new DataStoreImpl(identifierOf(s));
    }

    public static UserIdentifier userOf(String r) {
        return new UserIdentifierImpl(identifierOf(r));
    }

    public static UserScopedId userScopeOf(String s1, String s2) {
        return userScope(userOf(s1), scopeOf(s2));
    }

    public static UserScopedId userScope(UserIdentifier userIdentifier, DataStore langId) {
        return new UserScopedIdImpl(userIdentifier, langId);
    }

    public static SessionId sessionIdOf(String s) {
        return new SessionId2(identifierOf(s));
    }

    public static UserRole nodeOf(String s) {
        return new UserRoleImpl(identifierOf(s));
    }

    public static Category2 categoryOf(Identifier id) {
        return new CategoryId(id);
    }

    public static Category2 categoryNamed(String name) {
        return categoryOf(identifierOf(name));
    }

    public static Key elementOf(Identifier id) {
        return new CustomCategoryId(id);
    }

    public static CategoryBuilder noCategory() {
        // Builds a new PredefinedCategoryId on each call, always with Category2.IN_NO_CATEGORY.
        return new PredefinedCategoryId(Category2.IN_NO_CATEGORY);
    }

    public static FacetValue stringOf(Identifier id) {
        return new IdentifierText(id);
    }

    public static FacetValue stringNamed(String s) {
        return stringOf(identifierOf(s));
    }

    public static TopRelation relationOf(String id) {
        return new RelationId(identifierOf(id));
    }

    public static TopRelation relationOfId(Identifier id) {
        return new RelationId(id);
    }

    public static Visitable visitableOf(String id) {
        return new AttributeId(identifierOf(id));
    }

    public static ConnectionDossierPropertyId connectionPropertyIdOf(String predicateId) {
        // Adds the REL:: prefix, so predicate knows becomes REL::knows; connectionPropertyIdOfId
        // below uses its id unchanged, so the two methods give different ids for the same text.
        return new ConnectionPropertyId(identifierOf("REL::" + predicateId));
    }

    public static ConnectionDossierPropertyId connectionPropertyIdOfId(Identifier id) {
        return new ConnectionPropertyId(id);
    }


    /**
     * Shared by both dossier definition methods; getAndIncrement is atomic, so concurrent callers
     * get distinct numbers.
     */
    private static final AtomicLong dossierCounter = new AtomicLong();
    public static CategoryDefinition dossierDefinitionOf(Category2 category) {
        // The first call yields id "DossierDefinition: 0", the next "DossierDefinition: 1",
        // whichever of the two methods is called.
        return new CategoryDefinitionImpl(identifierOf("DossierDefinition: " + dossierCounter.getAndIncrement()), category);
    }

    public static DossierDefinition dossierDefinitionOfRelation(TopRelation nestedRelation) {
        return new DossierEntry(identifierOf("DossierDefinition: " + dossierCounter.getAndIncrement()), nestedRelation);
    }

    public static DossierSection sectionOf(Category2 category) {
        // Derives the section id from the category id, e.g. category x gives section::x, so the
        // same category always maps to equal section ids.
        return sectionOfId(identifierOf("section::" + category.getId().asString()));
    }

    public static DossierSection sectionOfId(Identifier id) {
        return new IdentifiedDossierNode(id);
    }

    public static DelegatingIdentifier uniqueIdOf(DataStore scope) {
        // Joins the scope text, a hyphen and a generated value, and wraps the result in a
        // DelegatingIdentifier, which is never equal to a SimpleIdentifier of the same text.
        return new DelegatingIdentifier(identifierOf(scope.asString() + "-" + EMPTY_TEXT.generate(null)));

    }
}
