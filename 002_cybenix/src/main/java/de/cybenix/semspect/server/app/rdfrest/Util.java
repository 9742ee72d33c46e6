package de.cybenix.semspect.server.app.rdfrest;

import java.util.Scanner;

/**
 * Simple util class that provides methods used by the {@link SemSpectServerSmartMode smart mode}.
 */
public class Util {

    /**
     * Simple helper method to read in the user input via console.
     *
     * @return user input as {@code String}
     */
    static String getUserInput() {
        // Creates a new Scanner on System.in for each call. nextLine throws NoSuchElementException
        // if input ends before a line is read.
        Scanner scanner = new Scanner(System.in);
        return scanner.nextLine();
    }

}
