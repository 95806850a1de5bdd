package de.evmetra.lang.fs;

import java.io.File;

/**
 * The collector's folders, all below the folder data in the working directory.
 */
public class FileUtils {

    /**
     * The folder data, made if missing.
     */
    public static File createDataBaseDir() {
        final File dataDir = new File("data");
        dataDir.mkdirs();
        return dataDir;
    }

    /**
     * data/mail/n; the caller makes it.
     */
    public static File createMailPathFor(int n) {
        return new File(createDataBaseDir(), "mail/" + n);
    }

    /**
     * data/mail/n/attachments; the caller makes it.
     */
    public static File createMailAttachmentPathFor(int n) {
        return new File(createMailPathFor(n), "attachments");
    }
}
