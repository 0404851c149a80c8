package lib.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes rows of text fields separated by the given character, one row per line. A field holding
 * the separator, a double quote or a line break is put in double quotes, with its quotes doubled:
 * with a tab separator, {"a", "b\tc", "say \"hi\""} gives: a, "b\tc" and "say ""hi""".
 */
public class CsvWriter {

    private final Writer writer;
    private final char separator;

    public CsvWriter(Writer writer, char separator) {
        this.writer = writer;
        this.separator = separator;
    }

    public void writeRow(String[] fields) throws IOException {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                row.append(separator);
            }
            // A null field is written as an empty one.
            String field = fields[i] == null ? "" : fields[i];
            // Only these four characters force quoting. Every other field is written as it is.
            if (field.indexOf(separator) >= 0 || field.indexOf('"') >= 0
                    || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) {
                row.append('"').append(field.replace("\"", "\"\"")).append('"');
            } else {
                row.append(field);
            }
        }
        // Every row ends with a single '\n' whatever the platform.
        row.append('\n');
        writer.write(row.toString());
    }

    public void close() throws IOException {
        // This also closes the writer passed to the constructor.
        writer.close();
    }
}
