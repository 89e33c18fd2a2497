/*
 * Provides static string helpers plus one instance method that reads a version string from a file.
 * Each method stands alone, with no shared state except one random generator used by the password
 * generator. The getText overloads look up localized messages through XWork's LocalizedTextUtil
 * for the JVM's default locale, either from the "Common" bundle or from the bundles tied to a
 * given class.
 */
package com.lanverix.logradarweb.struts2.util;

import com.opensymphony.xwork2.util.LocalizedTextUtil;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * The `ShareUtil` class provides utility methods for string manipulation.
 * It includes methods for fixing file names, processing SQL strings,
 * generating random passwords, looking up localized texts, etc
 */
public class ShareUtil {

    /**
     * One SecureRandom instance is reused by every randomPassword call instead of a new generator
     * being built per call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Fixes the file name based on the operating system. If the OS is Windows, it replaces invalid characters with a dash ('-').
     *
     * @param fileName The file name.
     * @return The fixed file name.
     */
    public static String fixFileNameBasedOnOs(String fileName) {

        StringBuffer buffer = null;
        // These nine characters are the ones this method treats as invalid in a file name; each
        // one found is replaced by a dash.
        char[] aChar = {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};
        if (fileName != null) {
            buffer = new StringBuffer();
            // Replacement only happens when Constants.OS contains "Windows"; for example
            // "a:b?.txt" becomes "a-b-.txt".
            if (Constants.OS.indexOf("Windows") != -1) {
                for (int i = 0; i < fileName.length(); i++) {
                    boolean bln = false;
                    char char1 = 0;
                    for (int j = 0; j < aChar.length; j++) {
                        if (fileName.charAt(i) == aChar[j]) {
                            char1 = '-';
                            bln = true;
                            break;
                        }
                    }
                    if (!bln) {
                        char1 = fileName.charAt(i);
                    }
                    buffer.append(char1);

                }
                return buffer.toString();
            }

        }
        // A null name, or any name on a non-Windows OS, is returned exactly as it was passed in.
        return fileName;

    }


    /**
     * Fixes SQL strings by replacing single quotes with two single quotes and escaping backslashes.
     *
     * @param oldStr The old SQL string.
     * @return The fixed SQL string.
     */
    public static String FixSQLStr(String oldStr) {
        // A null input yields an empty string, not null.
        String newStr = "";
        if (oldStr != null) {
            // Each single quote is doubled, so O'Brien becomes O''Brien.
            newStr = oldStr.replaceAll("'", "''");
            // The regex "\\\\" matches one backslash and the replacement writes two, so every
            // backslash in the input is doubled.
            if (newStr.indexOf("\\") > -1)
                newStr = newStr.replaceAll("\\\\", "\\\\\\\\");
        }

        return newStr;
    }

    /**
     * Generates a random password of the specified length.
     *
     * @param len The length of the password.
     * @return The generated random password.
     */
    public static String randomPassword(int len) {
        String letterAndNumber = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String password = "";
        for (int i = 0; i < len; i++)
            password += letterAndNumber.charAt(RANDOM.nextInt(62));
        return password;
    }

    /**
     * Generates a duplicate name for a given name. If the name already contains a duplicate prefix, it increments it; otherwise,
     * it adds a prefix to the name. If the name is too long, it is truncated to fit a 30-character limit.
     *
     * @param pName The name to generate a duplicate for.
     * @return The duplicate name.
     */
    public static String getDuplicateName(String pName) {
        // Matches a leading "D", one or more digits and a space, such as "D2 ". A null pName is
        // not handled and must not be passed.
        Pattern p = Pattern.compile("^D\\d+\\ ");
        int dCount = 0;
        if ((p.matcher(pName)).find()) {
            // For "D2 Report", dCount becomes 2 and pName becomes "Report", so the result is "D3
            // Report". A name without the prefix, such as "Report", becomes "D1 Report".
            dCount = Integer.parseInt(pName.substring(1, pName.indexOf(" ")));
            pName = pName.substring(pName.indexOf(" ") + 1);
        }

        String rName = "D" + ++dCount + " " + pName;
        // The prefix is added before truncation, so it is always kept and the tail of the name is
        // cut to fit 30 characters.
        if (rName.length() > 30)
            rName = rName.substring(0, 30);

        return rName;
    }


    /**
     * Capitalizes the first character of the given string.
     *
     * @param inputString The input string.
     * @return The string with the first character capitalized.
     */
    public static String capitalizedFirstChar(String inputString) {
        String capitalizedString = inputString;
        if (inputString != null) {
            // A null input is returned as null, but an empty string is not guarded and
            // substring(0, 1) would throw on it.
            capitalizedString = inputString.substring(0, 1).toUpperCase() + inputString.substring(1);
        }
        return capitalizedString;
    }


    /**
     * Retrieves the LogRadar Version.
     *
     * @return The log radar version.
     */
    public String getLRVersion() {
        BufferedReader br = null;
        String LRVersion = null;
        try {
            // The path is relative, so it resolves against the process working directory.
            File versionFile = new File("../version.txt");

            if (versionFile.exists()) {
                br = new BufferedReader(new FileReader(versionFile));
                // Only the first line of the file is used as the version; an empty file gives
                // null.
                LRVersion = br.readLine();
            } else

                LRVersion = "3.0.5";


        } catch (Exception e) {

            // On any failure the error is logged and null is returned, unless readLine had already
            // set a value.
            Logger.getLogger(ShareUtil.class).error("Error occured when retrieving LR version.", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                Logger.getLogger(ShareUtil.class).debug("buffered reader close exception", e);
            }
        }

        return LRVersion;
    }

    /**
     * Looks up the key in the "Common" bundle for the JVM default locale. The key is also passed
     * as the default, so an unknown key comes back unchanged, with args used to fill in
     * placeholders.
     */
    public static String getText(String key, String[] args) {
        Locale locale = Locale.getDefault();
        ResourceBundle rb = LocalizedTextUtil.findResourceBundle("Common", locale);
        String value = LocalizedTextUtil.findText(rb, key, locale, key, args);
        return value;
    }

    public static String getText(String key) {
        Locale locale = Locale.getDefault();
        ResourceBundle rb = LocalizedTextUtil.findResourceBundle("Common", locale);
        String value = LocalizedTextUtil.findText(rb, key, locale, key, new String[0]);
        return value;
    }

    public static String getText(Class clazz, String key, String[] args) {
        Locale locale = Locale.getDefault();
        // Searches the bundles XWork ties to clazz rather than the "Common" bundle, again falling
        // back to the key itself.
        String value = LocalizedTextUtil.findText(clazz, key, locale, key, args);        
        return value;
    }
    public static String getText(Class clazz, String key) {
        return getText(clazz, key, new String[]{});
    }
}
