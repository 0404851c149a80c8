/*
 * Formats a list of values as one CSV line ending in "\n" and appends it to a Writer. The shorter
 * overloads supply a comma separator and a blank quote, which the full overload reads as "no
 * quoting".
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CSVUtils {
    /**
     * Doubles every embedded double quote, so He said "hi" becomes He said ""hi"".
     */
    private static String escapeQuotes(String str) {
        if(str.contains("\"")){
            return str.replace("\"", "\"\"");
        }else{
            return str;
        }
    }

    public static void writeLine(final Writer w, final List<String> values) throws IOException {
        writeLine(w, values, ',', ' ');
    }

    public static void writeLine(final Writer w, final List<String> values, final char separators)
            throws IOException {
        writeLine(w, values, separators, ' ');
    }

    public static void writeLine(final Writer w, final List<String> values, final char separators,
                                 final char customQuote) throws IOException {

        boolean first = true;

        // a blank separator falls back to a comma; a blank customQuote means no quoting
        char mSeparators = separators;
        if(separators==' '){
            mSeparators = ',';

        }

        StringBuilder sb = new StringBuilder();
        // For the values a and b"c with ';' and '"', this builds "a";"b""c" followed by a newline.
        // An empty list yields just "\n".
        for (String value : values) {
            if (!first) {
                sb.append(mSeparators);
            }
            if (customQuote == ' ') {
                sb.append(escapeQuotes(value));
            } else {
                sb.append(customQuote).append(escapeQuotes(value)).append(customQuote);
            }

            first = false;
        }
        sb.append("\n");
        w.append(sb.toString());
    }
}
