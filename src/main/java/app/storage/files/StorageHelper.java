package app.storage.files;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Files under the app's own external files folder (the internal files folder when no external
 * storage is mounted): folder checks and creation, writing text files and deleting.
 */
public class StorageHelper {

    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public File getBaseDirectory() {
        // Null when shared storage is not available, so the internal files folder is used instead.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Whether a file or folder with this name is in the folder.
     */
    public boolean exists(String name, File dir) {
        return new File(dir, name).exists();
    }

    public void createDirectory(File dir, String name) throws StorageException {
        File folder = new File(dir, name);
        // A folder that already exists counts as success. mkdirs also creates any missing parent
        // folders.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StorageException("Cannot create folder " + folder.getAbsolutePath());
        }
    }

    /**
     * Writes the text (UTF-8) to the named file in the folder, replacing what it held.
     */
    public void writeFile(File dir, String fileName, String content) throws StorageException {
        // The folder is created first, so a new folder path can be written to directly.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new StorageException("Cannot create folder " + dir.getAbsolutePath());
        }
        File file = new File(dir, fileName);
        // FileOutputStream truncates an existing file. The writer is closed even when writing
        // fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            throw new StorageException("Cannot write " + file.getAbsolutePath() + ": " + e.getMessage());
        }
    }

    /**
     * Deletes the file, or the folder with everything in it; false when something stays.
     */
    public boolean delete(File file) {
        // Null for a plain file, which ends the recursion. Children that fail to delete are not
        // reported, and the folder's own delete then returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static class StorageException extends Exception {
        public StorageException(String message) {
            super(message);
        }
    }
}
