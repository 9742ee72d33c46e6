/*
 * Rejects a custom category under InNoCategory with a code whose status is 400, and puts the group
 * id into the message.
 */
package de.cybenix.semspect.server.core.exception;

public class CustomCategoryInNoCategoryException extends SemspectException {

    public CustomCategoryInNoCategoryException(String groupId) {
        super(ErrorCode.CUSTOM_CATEGORY_CANT_BE_BASED_ON_IN_NO_CATEGORY, "It is not allowed to create a customCategory as subcategory of InNoCategory. Group id: " + groupId);
    }
}
