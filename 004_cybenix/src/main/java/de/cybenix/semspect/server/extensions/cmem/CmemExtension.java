/*
 * Condition that passes the extension name cmem to ExtensionCondition.
 */
package de.cybenix.semspect.server.extensions.cmem;

import de.cybenix.semspect.server.view.rest.condition.ExtensionCondition;

public class CmemExtension extends ExtensionCondition {

    public CmemExtension() {
        super("cmem");
    }

}
