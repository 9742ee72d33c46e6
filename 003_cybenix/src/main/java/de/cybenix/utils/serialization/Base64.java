/*
 * Field marker retained at runtime so StringEncodingClassWalker can detect it reflectively.
 */
package de.cybenix.utils.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Base64 {
}
