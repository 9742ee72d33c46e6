/*
 * Supplies static startup text and logging: a logger named SemSpect shared with SemSpectServer, a
 * dashed separator, a version banner and a fixed ASCII-art block.
 */
package de.cybenix.semspect.server.view.rest;

import de.cybenix.semspect.server.core.support.VersionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Banner {

	private static final Logger LOGGER = LoggerFactory.getLogger("SemSpect");
	private static final String SEPARATOR = "-------------------------------------------------------------";

	public static Logger getLogger() {
		return LOGGER;
	}

	public static String getSeparator() {
		return SEPARATOR;
	}

	public static String getBanner() {
		final String header = String.format("  SemSpect - %s  ", VersionInfo.getVersion());
		// The colon border matches the header's length, which is 15 characters plus the version,
		// so a 5-character version gives two rows of 20 colons around it.
		final String border = ":".repeat(header.length());
		// The leading CRLF puts the first border on a new line after the log prefix.
		return String.format("\r\n" + border + "\r\n" + header + "\r\n" + border);
	}

	public static String getAsciiArt() {
		return """
				::::::::::::::::::::::::::::::::::::::::::::::::::::::
				::  _____                 _____                 _   ::
				:: / ____|               / ____|               | |  ::
				::| (___   ___ _ __ ___ | (___  _ __   ___  ___| |_ ::
				:: \\___ \\ / _ \\ '_ ` _ \\ \\___ \\| '_ \\ / _ \\/ __| __|::
				:: ____) |  __/ | | | | |____) | |_) |  __/ (__| |_ ::
				::|_____/ \\___|_| |_| |_|_____/| .__/ \\___|\\___|\\__|::
				::                             | |                  ::
				::                             |_|                  ::
				::::::::::::::::::::::::::::::::::::::::::::::::::::::""";
	}
}
