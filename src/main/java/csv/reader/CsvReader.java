package csv.reader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads delimited text one record at a time. A field may be quoted with '"'; inside quotes the
 * separator and line breaks are kept and a doubled quote stands for one quote.
 */
public class CsvReader implements Closeable {
    private static final char QUOTE = '"';

    private final BufferedReader reader;
    private final char separator;

    public CsvReader(Reader reader, char separator) {
        this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        this.separator = separator;
    }

    /**
     * The fields of the next record, or null at the end of the input.
     */
    public String[] readNext() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        while (true) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (quoted) {
                    if (c == QUOTE && i + 1 < line.length() && line.charAt(i + 1) == QUOTE) {
                        field.append(QUOTE);
                        i++;
                    } else if (c == QUOTE) {
                        quoted = false;
                    } else {
                        field.append(c);
                    }
                } else if (c == QUOTE) {
                    quoted = true;
                } else if (c == separator) {
                    fields.add(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            if (!quoted) {
                break;
            }
            // A quoted field goes on over the line break.
            line = reader.readLine();
            if (line == null) {
                break;
            }
            field.append('\n');
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
