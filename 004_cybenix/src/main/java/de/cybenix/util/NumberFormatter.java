/*
 * Formats numbers with grouping separators and no decimals, so 1234567 becomes 1,234,567 in an
 * English default locale.
 */
package de.cybenix.util;

import java.text.DecimalFormat;
import java.util.logging.Logger;

public class NumberFormatter {

	public static final String SEPARATOR_LINE = "=====================================================";
	private static Logger logger;

	private final static DecimalFormat formatter = new DecimalFormat("#,###");


	public static String format(Number number) {
		return formatter.format(number);
	}
}
