/*
 * Classifies label identifiers by testing three predicates in a fixed order and falling back to
 * the normal category when none holds. The create factory builds those predicates from a named
 * generator and a collection of legacy generators.
 */
package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.id.IdGenerator;
import de.cybenix.semspect.server.core.id.NamedIdGenerator;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Collection;
import java.util.function.Predicate;

import org.tinylog.Logger;

/**
 * Simple implementation of {@link CategoryClassifier}
 * using the predicates provided in the constructor.
 */
public class PredicateCategoryClassifier implements CategoryClassifier {

	private final Predicate<Identifier> isUserCategory;
	private final Predicate<Identifier> isOtherUsersCategory;
	private final Predicate<Identifier> isLegacyCategory;

	public PredicateCategoryClassifier(Predicate<Identifier> isUserCategory,
	                                   Predicate<Identifier> isOtherUsersCategory,
	                                   Predicate<Identifier> isLegacyCategory) {
		this.isUserCategory = isUserCategory;
		this.isOtherUsersCategory = isOtherUsersCategory;
		this.isLegacyCategory = isLegacyCategory;
	}

	/**
	 * The user test is generator.matches and the other-users test is generator.matchesTimestamped.
	 * The legacy test succeeds when any legacy generator matches.
	 */
	public static PredicateCategoryClassifier create(NamedIdGenerator generator,
														Collection<IdGenerator<String>> legacyGenerators){
		return new PredicateCategoryClassifier(generator::matches,
				generator::matchesTimestamped,
				matchesAny(legacyGenerators)
		);
	}

	@Override
	public CategoryType classify(Identifier label) {
		// The first predicate that holds wins. A label that matches both the user test and the
		// legacy test is therefore classified as USER_CUSTOM_CATEGORY.
		if(isUserCategory.test(label)) {
			Logger.debug("Label {} is a custom category of this user.", label);
			return CategoryType.USER_CUSTOM_CATEGORY;
		}
		else if(isOtherUsersCategory.test(label)) {
			Logger.debug("Label {} is a custom category of another user.", label);
			return CategoryType.OTHER_USERS_CUSTOM_CATEGORY;
		}
		else if(isLegacyCategory.test(label)){
			Logger.debug("Label {} is a legacy custom category label", label);
			return CategoryType.LEGACY_CUSTOM_CATEGORY;
		}else {
			Logger.debug("Label {} is a normal category.", label);
			return CategoryType.NORMAL_CATEGORY;
		}
	}

	/**
	 * Stops at the first generator that matches. With an empty collection the predicate is always
	 * false, so no label is classified as legacy.
	 */
	private static Predicate<Identifier> matchesAny(Collection<IdGenerator<String>> generators){
		return label -> {
			for (IdGenerator<String> generator : generators) {
				if(generator.matches(label)){
					return true;
				}
			}
			return false;
		};
	}
}
