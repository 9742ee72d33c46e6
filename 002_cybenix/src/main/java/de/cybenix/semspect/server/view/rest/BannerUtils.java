/*
 * Holds the console text the server shares. There is one logger named "SemSpect", a dashed
 * separator, a version banner framed by rows of colons, and an ASCII-art logo. The banner asks
 * Version for its value on every call.
 */
package de.cybenix.semspect.server.view.rest;

import de.cybenix.semspect.server.core.serialization.Version;

import org.slf4j.Logger;

public class BannerUtils {
    /**
     * Looked up by a fixed name rather than by class, so every class that takes it from getLogger
     * logs under the same name.
     */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("SemSpect");

    public static Logger getLogger() {
        return LOGGER;
    }

    private static final String SEPARATOR = "-------------------------------------------------------------";

    public static String getSeparator() {
        return SEPARATOR;
    }

    public static String getBanner() {

        String version = String.format("  SemSpect - %s  ", Version.getVersion());
        // The border matches the padded version line. For a 5-character version the line is 13 + 5
        // + 2 = 20 characters, so the border is 20 colons.
        String border = ":".repeat(version.length());

        String banner = "\r\n" + border + "\r\n" +
                version + "\r\n" +
                border;

        return String.format(banner);
    }

    public static String getLogo() {
        return "::::::::::::::::::::::::::::::::::::::::::::::::::::::" + "\n" +
                "::  _____                 _____                 _   ::" + "\n" +
                ":: / ____|               / ____|               | |  ::" + "\n" +
                "::| (___   ___ _ __ ___ | (___  _ __   ___  ___| |_ ::" + "\n" +
                ":: \\___ \\ / _ \\ '_ ` _ \\ \\___ \\| '_ \\ / _ \\/ __| __|::" + "\n" +
                ":: ____) |  __/ | | | | |____) | |_) |  __/ (__| |_ ::" + "\n" +
                "::|_____/ \\___|_| |_| |_|_____/| .__/ \\___|\\___|\\__|::" + "\n" +
                "::                             | |                  ::" + "\n" +
                "::                             |_|                  ::" + "\n" +
                "::::::::::::::::::::::::::::::::::::::::::::::::::::::";
    }
}
