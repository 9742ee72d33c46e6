/*
 * Turns compact license strings into per-feature allowances. When the class loads, it validates
 * the code tables in LicenseCodes and builds code-to-name lookups for versions, features,
 * allowances and tags. It then parses every package's feature string into a default allowance map
 * per version. A license is one version letter, a two-letter package code and a run of feature
 * entries; parsing clones the package defaults and lets each entry override its feature. Errors in
 * the tables surface as runtime exceptions during class initialization, while bad license strings
 * raise InvalidLicenseException or UnknownCodeException.
 */
package de.cybenix.semspect.server.license;

import de.cybenix.semspect.server.exceptions.InvalidLicenseException;
import de.cybenix.semspect.server.exceptions.UnknownCodeException;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class LicenseParser {

    private static final Set<String> versionCodes = new TreeSet<>();
    private static final Set<String> versionNames = new TreeSet<>();
    private static final Map<String, String> versionByCode = new TreeMap<>();
    private static final Set<String> featureCodes = new TreeSet<>();
    private static final Set<String> featureNames = new TreeSet<>();
    private static final Map<String, String> featureByCode = new TreeMap<>();
    private static final Set<String> allowanceCodes = new TreeSet<>();
    private static final Set<String> allowanceNames = new TreeSet<>();
    private static final Map<String, String> allowanceByCode = new TreeMap<>();
    private static final Set<String> tagCodes = new TreeSet<>();
    private static final Set<String> tagNames = new TreeSet<>();
    private static final Map<String, String> tagByCode = new TreeMap<>();
    /**
     * Per version name, the package codes and the package names; each is unique only within that
     * version.
     */
    private static final Map<String, Set<String>> packageCodesByVersion = new TreeMap<>();
    private static final Map<String, Set<String>> packageNamesByVersion = new TreeMap<>();
    /**
     * Version name mapped to a map from package code to package name.
     */
    private static final Map<String, Map<String, String>> packageByVersion = new TreeMap<>();
    /**
     * Version name mapped to package name mapped to the default allowance of every known feature;
     * parseLicense clones these maps rather than changing them.
     */
    private static final Map<String, Map<String, TreeMap<String, LicenseAllowance>>> allowancesByPackage = new TreeMap<>();

    /**
     * Scratch references used only while loadPackages fills one version; each points at maps
     * already registered in the tables above, so filling them fills those tables.
     */
    private static Set<String> currentPackageCodes;
    private static Set<String> currentPackageNames;
    private static Map<String, String> currentPackageByCode;
    private static Map<String, TreeMap<String, LicenseAllowance>> currentFeatures;

    static {
        // Order matters: loadPackages parses feature strings through the feature, allowance and
        // tag lookups and pads with featureNames, so those tables must be filled first.
        loadVersions();
        loadFeatures();
        loadAllowances();
        loadTags();
        try {
            // A malformed package row raises a checked parse exception, which is rethrown
            // unchecked, so the class fails to initialize.
            loadPackages();
        } catch (InvalidLicenseException | UnknownCodeException e) {
            throw new RuntimeException(e);
        }
    }

    private LicenseParser() {
    }

    /**
     * Empty only for a name outside the FEATURES table, because every package default lists every
     * known feature.
     */
    public static Optional<LicenseAllowance> findAllowance(String featureName, String licenseCode) throws UnknownCodeException, InvalidLicenseException {
        return Optional.ofNullable(parseLicense(licenseCode, false).get(featureName));
    }

    /**
     * Builds a fresh map per call, keyed by feature name; unknown feature codes inside the license
     * are skipped rather than rejected.
     */
    public static Map<String, LicenseAllowance> getAllowances(String licenseCode) throws UnknownCodeException, InvalidLicenseException {
        return parseLicense(licenseCode, false);
    }

    /**
     * Prefixes the package code with the latest version letter; for example, "B" plus "PR" gives
     * "BPR". An unknown package name yields the version letter alone.
     */
    public static String buildPackageCode(String packageName) {
        String latestVersionCode = latestVersionCode();
        return latestVersionCode + findCodeByName(versionByCode.get(latestVersionCode), packageName);
    }

    /**
     * Version codes are single capital letters, so the alphabetically greatest one counts as
     * latest; empty tables give an empty string.
     */
    public static String latestVersionCode() {
        return versionCodes.stream().max(String::compareToIgnoreCase).orElse("");
    }

    /**
     * Reverse lookup in one version's code-to-name map: returns the first code, in code order,
     * whose name matches, or an empty string.
     */
    public static String findCodeByName(String versionName, String packageName) {
        return packageByVersion.get(versionName).entrySet().stream()
                .filter(pc -> pc.getValue().equals(packageName))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse("");
    }

    /**
     * Each FEATURES row is a two-capital-letter code and a name; codes and names must each be
     * unique, otherwise class loading fails with the row index.
     */
    private static void loadFeatures() {
        for (int i = 0; i < LicenseCodes.FEATURES.length; i++) {
            String[] array = LicenseCodes.FEATURES[i];
            if (array.length != 2) {
                throw new RuntimeException("Exactly 2 entries required in FEATURES array line " + i);
            }
            String code = array[0];
            if (!code.matches("[A-Z][A-Z]")) {
                throw new RuntimeException("Invalid code in FEATURES array line " + i);
            }
            if (featureCodes.contains(code)) {
                throw new RuntimeException("Duplicated code in FEATURES array line " + i);
            }
            featureCodes.add(code);
            String name = array[1];
            if (featureNames.contains(name)) {
                throw new RuntimeException("Duplicated name in FEATURES array line " + i);
            }
            featureNames.add(name);
            featureByCode.put(code, name);
        }
    }

    /**
     * Allowance codes are single digits; the same row-length and uniqueness rules as for features
     * apply.
     */
    private static void loadAllowances() {
        for (int i = 0; i < LicenseCodes.ALLOWANCES.length; i++) {
            String[] array = LicenseCodes.ALLOWANCES[i];
            if (array.length != 2) {
                throw new RuntimeException("Exactly 2 entries required in ALLOWANCES array line " + i);
            }
            String code = array[0];
            if (!code.matches("[0-9]")) {
                throw new RuntimeException("Invalid code in ALLOWANCES array line " + i);
            }
            if (allowanceCodes.contains(code)) {
                throw new RuntimeException("Duplicated code in ALLOWANCES array line " + i);
            }
            allowanceCodes.add(code);
            String name = array[1];
            if (allowanceNames.contains(name)) {
                throw new RuntimeException("Duplicated name in ALLOWANCES array line " + i);
            }
            allowanceNames.add(name);
            allowanceByCode.put(code, name);
        }
    }

    /**
     * Tag codes are single digits too, so they can never be confused with the capital letters that
     * start the next feature code.
     */
    private static void loadTags() {
        for (int i = 0; i < LicenseCodes.TAGS.length; i++) {
            String[] array = LicenseCodes.TAGS[i];
            if (array.length != 2) {
                throw new RuntimeException("Exactly 2 entries required in TAGS array line " + i);
            }
            String code = array[0];
            if (!code.matches("[0-9]")) {
                throw new RuntimeException("Invalid code in TAGS array line " + i);
            }
            if (tagCodes.contains(code)) {
                throw new RuntimeException("Duplicated code in TAGS array line " + i);
            }
            tagCodes.add(code);
            String name = array[1];
            if (tagNames.contains(name)) {
                throw new RuntimeException("Duplicated name in TAGS array line " + i);
            }
            tagNames.add(name);
            tagByCode.put(code, name);
        }
    }

    /**
     * For each version, in VERSIONS order, reads that version's PACKAGES rows of code, name and
     * feature string; codes and names must be unique within the version only.
     */
    private static void loadPackages() throws InvalidLicenseException, UnknownCodeException {
        for (int j = 0; j < LicenseCodes.VERSIONS.length; j++) {
            String versionName = LicenseCodes.VERSIONS[j][1];
            String[][] array = LicenseCodes.PACKAGES.get(versionName);
            currentPackageCodes = new TreeSet<>();
            currentPackageNames = new TreeSet<>();
            currentPackageByCode = new TreeMap<>();
            currentFeatures = new TreeMap<>();
            packageCodesByVersion.put(versionName, currentPackageCodes);
            packageNamesByVersion.put(versionName, currentPackageNames);
            packageByVersion.put(versionName, currentPackageByCode);
            allowancesByPackage.put(versionName, currentFeatures);
            for (int i = 0; i < array.length; i++) {
                String[] row = array[i];
                if (row.length != 3) {
                    throw new RuntimeException("Exactly 3 entries required in PACKAGES array line " + i);
                }
                String code = row[0];
                if (!code.matches("[A-Z][A-Z]")) {
                    throw new RuntimeException("Invalid code in PACKAGES array line " + i);
                }
                if (currentPackageCodes.contains(code)) {
                    throw new RuntimeException("Duplicated code in PACKAGES array line " + i);
                }
                currentPackageCodes.add(code);
                String name = row[1];
                if (currentPackageNames.contains(name)) {
                    throw new RuntimeException("Duplicated name in PACKAGES array line " + i);
                }
                currentPackageNames.add(name);
                String featureString = row[2];
                currentPackageByCode.put(code, name);
                // Package feature strings are parsed strictly: an unknown feature code here is an
                // error, unlike in licenses.
                TreeMap<String, LicenseAllowance> allowances = parseFeatures(versionName, featureString, true);
                // Any feature the package string leaves out defaults to not allowed, with no tag
                // or limit, so every package map covers every feature name.
                featureNames.forEach(fn -> {
                    if (!allowances.containsKey(fn)) {
                        allowances.put(fn, new LicenseAllowance(false, "none", 0));
                    }
                });
                currentFeatures.put(name, allowances);
            }
        }
    }

    /**
     * Version codes are one capital letter, which is also the first character of every license
     * string.
     */
    private static void loadVersions() {
        for (int i = 0; i < LicenseCodes.VERSIONS.length; i++) {
            String[] array = LicenseCodes.VERSIONS[i];
            if (array.length != 2) {
                throw new RuntimeException("Exactly 2 entries required in VERSIONS array line " + i);
            }
            String code = array[0];
            if (!code.matches("[A-Z]")) {
                throw new RuntimeException("Invalid code in VERSIONS array line " + i);
            }
            if (versionCodes.contains(code)) {
                throw new RuntimeException("Duplicated code in VERSIONS array line " + i);
            }
            versionCodes.add(code);
            String name = array[1];
            if (versionNames.contains(name)) {
                throw new RuntimeException("Duplicated name in VERSIONS array line " + i);
            }
            versionNames.add(name);
            versionByCode.put(code, name);
        }
    }

    private static Map<String, LicenseAllowance> parseLicense(String input, boolean allFeatures) throws UnknownCodeException, InvalidLicenseException {
        // Three characters is the minimum: a version letter plus a two-letter package code, with
        // no feature entries.
        if (input.length() < 3) {
            throw new InvalidLicenseException("Invalid license code '" + input + "'");
        }
        String versionCode = input.substring(0, 1);
        String versionName = versionByCode.get(versionCode);
        if (versionName == null) {
            throw new UnknownCodeException("Unknown license version code '" + versionCode + "'");
        }
        // Only these two version names are accepted, even if VERSIONS lists more.
        if (!(versionName.equals("initial version") || versionName.equals("refined limit version"))) {
            throw new UnknownCodeException("Unsupported license version'" + versionName + "'");
        }
        String packageCode = input.substring(1, 3);
        String packageName = packageByVersion.get(versionName).get(packageCode);
        if (packageName == null) {
            throw new UnknownCodeException("Unknown license package code '" + packageCode + "'");
        }
        // Cloned so the per-license overrides below never change the shared package defaults; a
        // shallow copy suffices because LicenseAllowance has only final fields.
        TreeMap<String, LicenseAllowance> defaultAllowances = (TreeMap<String, LicenseAllowance>) allowancesByPackage.get(versionName).get(packageName).clone();
        return parseFeaturesInto(versionName, input.substring(3), defaultAllowances, allFeatures);
    }

    private static TreeMap<String, LicenseAllowance> parseFeatures(String versionName, String input, boolean allFeatures) throws UnknownCodeException, InvalidLicenseException {
        TreeMap<String, LicenseAllowance> features = new TreeMap<>();
        parseFeaturesInto(versionName, input, features, allFeatures);
        return features;
    }

    /**
     * Consumes entries left to right: a two-letter feature code, one allowance digit, then
     * optionally a tag digit and, for limit-bearing combinations, a decimal limit. With a table
     * where AB names a feature, 1 means true and 2 means limited, "AB1225" under the refined
     * version yields that feature allowed, tagged limited, with limit 25. Each parsed entry
     * replaces whatever the features map already held for that feature.
     */
    private static TreeMap<String, LicenseAllowance> parseFeaturesInto(String versionName, String input, TreeMap<String, LicenseAllowance> features, boolean allFeatures) throws UnknownCodeException, InvalidLicenseException {
        int position = 0;
        int inputSize = input.length();
        while (position < inputSize) {
            String tag = null;
            int limit = 0;
            boolean invalidFeatureCode = false;
            // Fewer than two remaining characters cannot form a feature code.
            if (position + 2 > inputSize) {
                throw new InvalidLicenseException("Invalid trailing characters at position " + (position + 2));
            }
            String featureCode = input.substring(position, position + 2);
            position += 2;
            String featureName = featureByCode.get(featureCode);
            if (featureName == null) {
                invalidFeatureCode = true;
                // unknown feature codes are only an error when all features must be known
                if (allFeatures) {
                    throw new UnknownCodeException("Unknown feature code '" + featureCode + "' at position " + position);
                }
            }
            // Every feature code must be followed by its allowance digit.
            if (position + 1 > inputSize) {
                throw new InvalidLicenseException("Missing allowance digit for feature '" + featureCode + "' at position " + position);
            }
            String allowanceDigit = input.substring(position, position + 1);
            String allowanceName = allowanceByCode.get(allowanceDigit);
            if (allowanceName == null) {
                throw new UnknownCodeException("Unknown allowance code '" + allowanceDigit + "' at position " + position);
            }
            // The initial version has no limited allowance, and further down no limited tag
            // either.
            if (versionName.equals("initial version") && allowanceName.equals("limited")) {
                throw new UnknownCodeException("Unknown allowance code '" + allowanceDigit + "' at position " + position + " for this license version");
            }
            position++;
            // The tag is optional: if the next character is not a tag code, it is left in place as
            // the start of the next feature code.
            if (position < inputSize) {
                String tagDigit = input.substring(position, position + 1);
                tag = tagByCode.get(tagDigit);
                if (tag != null) {
                    if (versionName.equals("initial version") && tag.equals("limited")) {
                        throw new UnknownCodeException("Unknown tag code '" + tagDigit + "' at position " + position + " for this license version");
                    }
                    // Outside the initial version, a pro tag is valid only on a feature whose
                    // allowance is false.
                    if (!versionName.equals("initial version") && tag.equals("pro") && !allowanceName.equals("false")) {
                        throw new InvalidLicenseException("Pro tag for allowed feature '" + featureCode + "' at position " + position + " for this license version");
                    }
                    // A limited tag requires the allowance true.
                    if (tag.equals("limited") && !allowanceName.equals("true")) {
                        throw new InvalidLicenseException("Limited tag for non limited feature '" + featureCode + "' at position " + position);
                    }
                    position++;
                    // A limit follows only an allowed feature tagged pro in the initial version,
                    // or tagged limited in later versions; the digit run ends at the next capital
                    // letter.
                    if (allowanceName.equals("true") &&
                            ((versionName.equals("initial version") && tag.equals("pro"))
                                    || (!versionName.equals("initial version") && tag.equals("limited")))) {
                        // read the decimal limit that follows the tag
                        while (position < inputSize && input.charAt(position) >= 48 && input.charAt(position) <= 57) {
                            limit = 10 * limit + (input.charAt(position++)) - 48;
                        }
                        // Zero means either that no digits followed the tag or that the digits
                        // were all zeros; both are rejected.
                        if (limit == 0) {
                            throw new InvalidLicenseException("Limit > 0 missing at position " + position);
                        }
                    }
                }
            }
            // Unknown feature codes, tolerated only when allFeatures is false, are syntax-checked
            // but add nothing.
            if (!invalidFeatureCode) {
                // Any allowance name other than true becomes not allowed; the constructor then
                // drops a zero limit or a limit without a tag.
                features.put(featureName, new LicenseAllowance(allowanceName.equals("true"), tag, limit));
            }
        }
        return features;
    }
}
