/*
 * Builds a message by appending the code's decimal digits to the text: "Error " and 404 give
 * "Error 404".
 */
package com.github.ralmelia.parser.merge.util;

public class ErrorMessages {
    public static String format(String message, int code) {
        return message + code;
    }

    public static String concat(String message, int code) {
        return format(message, code);
    }
}
