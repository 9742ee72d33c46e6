/*
 * Rejects a custom category placed under InNoCategory, mapped to HTTP 400, with the group id in
 * the message.
 */
package de.cybenix.semspect.server.core.error;

public class CustomCategoryInNoCategoryException extends SemspectException {

    public CustomCategoryInNoCategoryException(String groupId) {
        super(ErrorCode.CUSTOM_CATEGORY_CANT_BE_BASED_ON_IN_NO_CATEGORY, "It is not allowed to create a customCategory as subcategory of InNoCategory. Group id: " + groupId);
    }
}
