/*
 * Deletes a directory tree depth-first, removing each directory itself only when self is true.
 */
package app.util2;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static void deleteRecursively(String path, boolean self) {
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            deleteRecursively(f.getAbsolutePath(), self);
                        } else {
                            f.delete();
                        }
                    }
                }
                // The same self flag is passed down the recursion, so with false every
                // subdirectory is emptied but left in place. A plain file path has no listing, so
                // the file is deleted only when self is true.
                if (self) {
                    dir.delete();
                }
            }
        }
    }
}
