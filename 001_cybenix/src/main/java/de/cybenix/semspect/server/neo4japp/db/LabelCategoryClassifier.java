/*
 * Sorts a Label2 into a CategoryKind by running three predicates in a fixed order: the current
 * user's custom category, another user's custom category, then legacy custom category, with normal
 * category as the fallback. The first predicate that accepts the label decides, so a label
 * matching several tests gets the earliest kind. create builds the first two predicates from
 * CategoryLabels and the third from a collection of string matchers. Each decision is logged at
 * debug level.
 */
package de.cybenix.semspect.server.neo4japp.db;

import de.cybenix.semspect.server.core.model.Label2;
import de.cybenix.semspect.server.core.util.category.CategoryLabels;
import de.cybenix.semspect.server.core.util.category.Matcher;

import java.util.Collection;
import java.util.function.Predicate;

import org.tinylog.Logger;

public class LabelCategoryClassifier implements CategoryClassifier {
    private final Predicate<Label2> userCategoryTest;
    private final Predicate<Label2> otherUsersTest;
    private final Predicate<Label2> legacyTest;

    public LabelCategoryClassifier(Predicate<Label2> userCategoryTest, Predicate<Label2> otherUsersTest, Predicate<Label2> legacyTest) {
        this.userCategoryTest = userCategoryTest;
        this.otherUsersTest = otherUsersTest;
        this.legacyTest = legacyTest;
    }

    public static LabelCategoryClassifier create(CategoryLabels categoryLabels, Collection<Matcher<String>> matchers) {
        return new LabelCategoryClassifier(
                categoryLabels::isUserCategory,
                categoryLabels::isOtherUsersCategory,
                anyMatch(matchers)
        );
    }

    @Override
    public CategoryKind classify(Label2 label) {
        if (userCategoryTest.test(label)) {
            Logger.debug("Label {} is a custom category of this user.", label);
            return CategoryKind.USER_CUSTOM_CATEGORY;
        }
        if (otherUsersTest.test(label)) {
            Logger.debug("Label {} is a custom category of another user.", label);
            return CategoryKind.OTHER_USERS_CUSTOM_CATEGORY;
        }
        if (legacyTest.test(label)) {
            Logger.debug("Label {} is a legacy custom category label", label);
            return CategoryKind.LEGACY_CUSTOM_CATEGORY;
        }

        Logger.debug("Label {} is a normal category.", label);
        return CategoryKind.NORMAL_CATEGORY;
    }

    /**
     * The collection is read anew on every test and never copied, so later changes to it affect
     * classification. An empty collection never matches, which leaves LEGACY_CUSTOM_CATEGORY
     * unreachable.
     */
    private static Predicate<Label2> anyMatch(Collection<Matcher<String>> matchers) {
        return label -> {
            for (Matcher matcher : matchers) {
                if (matcher.test(label)) {
                    return true;
                }
            }
            return false;
        };
    }
}
