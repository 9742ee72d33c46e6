/*
 * Maps dossier definitions to value types through a predicate dispatcher. Undefined definitions
 * become STRING, and PropertyDossierKey definitions become STRING, NUMBER or DATETIME according to
 * their literal type. createSingleValue uses that mapping only when the caller gives no explicit
 * type, and createMultiValue throws NotImplementedException.
 */
package de.cybenix.semspect.server.backend.rdf.dossier.definition;

import de.cybenix.rdf.LiteralType;
import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.SingleValueDefinitionImpl;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.match.Cases;
import de.cybenix.utils.match.GuardedFunction;
import de.cybenix.utils.match.PredicateDispatchBuilder;
import de.cybenix.utils.match.PredicateDispatcher;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

public class ValueTypeResolver
      implements ValueDefinitionFactory {

   private final PredicateDispatcher<UndefinableDefinition, DossierValueType> valueTypeMap;

   ValueTypeResolver(PredicateDispatcher<UndefinableDefinition, DossierValueType> valueTypeMap) {
      this.valueTypeMap = valueTypeMap;
   }

   /**
    * Cases are registered in order: the undefined check, then the STRING, NUMBER and DATETIME
    * groups. The three literal groups do not overlap, so at most one of them matches a given key;
    * for example BIG_DECIMAL gives NUMBER and DATE_TIME gives DATETIME.
    */
   public static ValueDefinitionFactory createDefault() {

      // undefined definitions are always treated as strings
      PredicateDispatcher<UndefinableDefinition, DossierValueType> valueTypeMap = new PredicateDispatchBuilder<UndefinableDefinition, DossierValueType>()
            .when(
                  UndefinableDefinition::isUndefined,
                  key -> DossierValueType.STRING)
            .addCase(
                  createMatcher(DossierValueType.STRING,
                        LiteralType.STRING,
                        LiteralType.BOOLEAN,
                        LiteralType.IRI,
                        LiteralType.TIME,
                        LiteralType.MIXED_IRI_AND_LITERAL,
                        LiteralType.MIXED_LITERAL
                  ))
            .addCase(
                  createMatcher(DossierValueType.NUMBER,
                        LiteralType.BIG_DECIMAL
                  ))
            .addCase(
                  createMatcher(DossierValueType.DATETIME,
                        LiteralType.DATE,
                        LiteralType.DATE_TIME
                  ))
            .build();

      return new ValueTypeResolver(valueTypeMap);
   }

   @Override
   public SingleValueDefinitionImpl<UndefinableDefinition> createSingleValue(
         UndefinableDefinition definition, @Nullable DossierValueType type) {

      // Evaluated before the explicit type is checked. For a DATE key and a null type the result
      // is DATETIME, while a definition that no case matches, with a null type, ends in a
      // ServerError from orElseThrow.
      Optional<DossierValueType> evaluated = valueTypeMap.evaluate(definition);
      // An explicit type always wins, even when it differs from the evaluated one.
      return type != null
            ? new SingleValueDefinitionImpl<>(
            type, definition)
            : new SingleValueDefinitionImpl<>(
                  evaluated.orElseThrow(ServerError::new),
                  definition
            );
   }

   @Override
   public MultiValueDefinition createMultiValue(
         Collection<UndefinableDefinition> includedProperties,
         DossierValueType type) {
      throw new NotImplementedException();
   }

   private static GuardedFunction<UndefinableDefinition, DossierValueType> createMatcher(
         DossierValueType type, LiteralType... values
   ) {
      // The set is built once per matcher, so each later match is only a membership lookup.
      Set<LiteralType> include = CollectionUtils.hashSetOf(values);

      return Cases.where(
            d -> matches(include, d),
            d -> type
      );
   }

   /**
    * Anything that is not a PropertyDossierKey fails every literal case, which leaves only the
    * undefined check able to match it.
    */
   private static boolean matches(Set<LiteralType> allowed,
         UndefinableDefinition d) {
      return d.isInstanceOf(PropertyDossierKey.class) &&
            allowed
                  .contains(d.castTo(PropertyDossierKey.class).getProperty());
   }
}
