package net.cyveto.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the escaped characters a post body may carry as backslash-u sequences of four hex
 * digits (e.g. emoji escaped by other clients) into the characters themselves. Plain text passes
 * unchanged.
 */
public class BodyDecoder {

    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static String decode(String body) {
        Matcher matcher = UNICODE_ESCAPE.matcher(body);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }
}
