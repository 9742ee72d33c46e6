/*
 * Raised when a custom category would be based on InNoCategory; the message embeds the given group
 * id, so a null id prints as null.
 */
package de.cybenix.semspect.server.core.b;

public class CustomCategoryInNoCategoryException extends QueryFailedException {
    public CustomCategoryInNoCategoryException(String extGroupId) {
        super(
            ErrorCode.CUSTOM_CATEGORY_CANT_BE_BASED_ON_IN_NO_CATEGORY,
            "It is not allowed to create a customCategory as subcategory of InNoCategory. Group id: " + extGroupId
        );
    }
}
