package storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One text file that is rewritten whole; the text goes to a sibling temp file first and replaces
 * the file by a rename, so a failed write leaves the previous text in place.
 */
public final class FileStore {
    public final File file;

    public FileStore(File file) {
        this.file = file;
    }

    /** Returns whether the text was stored. */
    public boolean write(String text) {
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }
}
