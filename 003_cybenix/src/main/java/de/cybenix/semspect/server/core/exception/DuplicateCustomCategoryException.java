/*
 * Reports CUSTOM_CATEGORY_ALREADY_DEFINED, status 409, with a fixed message. The duplicated
 * CustomCategoryView is stored so getDefinition can show which definition clashed.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.CustomCategoryView;

public class DuplicateCustomCategoryException extends SemspectException {
    private final CustomCategoryView definition;

    public DuplicateCustomCategoryException(CustomCategoryView definition) {
        super(ErrorCode.CUSTOM_CATEGORY_ALREADY_DEFINED, "duplicated definition");
        this.definition = definition;
    }

    public CustomCategoryView getDefinition() {
        return definition;
    }
}
