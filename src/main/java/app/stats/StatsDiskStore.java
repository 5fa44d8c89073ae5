/*
 * Keeps stats text on disk under baseDir in a store file and in up to 20 rotating "upload_N.txt"
 * files. moveStoredFilesToUpload renames each file whose name ends in "store.txt" into the next
 * free upload slot. The Store methods act on a named file through a ".tmp" sibling: markSending
 * renames name to name.tmp, read and delete work on name.tmp, and recover renames it back. So read
 * and delete see content only after markSending has succeeded. A null baseDir makes every Store
 * method return null or false.
 */
package app.stats;

import android.util.Log;

import com.adfly.sdk.core.stat.StatsHelper;
import com.adfly.sdk.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class StatsDiskStore implements StatsHelper.Store {
    public String baseDir;
    public String storeFilePath;

    /**
     * With an adType of "banner" and newStore false, the file is "banner_store.txt". Both forms
     * end in "store.txt", so listStoreFiles finds either one.
     */
    public StatsDiskStore(boolean newStore, String adType, String baseDir) {
        this.baseDir = baseDir;
        if (newStore) {
            storeFilePath = baseDir + File.separator + "store.txt";
        } else {
            storeFilePath = baseDir + File.separator + adType + "_" + "store.txt";
        }
    }

    // Returns the first unused upload file; when all 20 are taken, the oldest is dropped and the rest shift down one slot.
    public static File nextUploadFile(String baseDir) {
        File file = null;
        // Takes the lowest free index: if upload_0 to upload_2 exist, upload_3 is returned.
        for(int fileSequence = 0; fileSequence < 20; fileSequence++) {
            String fileName = String.format("%s_%d.txt", "upload", fileSequence);
            file = new File(baseDir + File.separator + fileName);
            if (!file.exists()) {
                break;
            }
            file = null;
        }

        // Reached only when all 20 slots exist. A failed rename during the shift is only logged,
        // and the loop carries on.
        if (file == null) {
            String fileName = String.format("%s_%d.txt", "upload", 0);
            new File(baseDir + File.separator + fileName).delete();
            for(int i = 1; i < 20; i++) {
                String fileNameI = String.format("%s_%d.txt", "upload", i);
                File fileI = new File(baseDir + File.separator + fileNameI);

                String fileNameIBefore =  String.format("%s_%d.txt", "upload", i - 1);
                File fileIBefore = new File(baseDir + File.separator + fileNameIBefore);
                if (fileI.exists()) {
                    boolean result  = fileI.renameTo(fileIBefore);
                    if (!result) {
                        Log.e("Stats DiskLog", "rename: " + fileNameI  + " failed.");
                    }
                }
            }
            String lastFileName = String.format("%s_%d.txt", "upload", 19);
            file = new File(baseDir + File.separator + lastFileName);
        }

        return file;
    }

    /**
     * Appends one entry, putting a newline before it only when the file already has content, so
     * entries are newline-separated with no leading blank line. Any IOException is logged and
     * reported as false.
     */
    public static boolean appendLine(File file, String stats) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(out);
            if (file.length() != 0) {
                writer.write("\n");
            }
            writer.write(stats);
            writer.flush();
            writer.close();
            return true;
        } catch (IOException ex) {
            Log.e("Stats DiskLog", ex.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.e("Stats DiskLog", ex.getMessage());
                }
            }
        }
    }

    @Override
    public String read(String filename) {
        if (baseDir == null) {
            return null;
        }

        String filePath = baseDir + File.separator + filename;
        File renameFile = new File(filePath + ".tmp");

        try {
            // The text is read with the platform default charset, the same one OutputStreamWriter
            // uses when appendLine writes.
            return FileUtils.readFileToString(renameFile, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final List<File> listStoreFiles() {
        List<File> result = new ArrayList<>();

        if (baseDir == null) {
            return result;
        }

        File directory = new File(baseDir);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                String fileFullName = file.getName();
                // A suffix match catches both the shared and the adType-prefixed store names, and
                // any other file ending in "store.txt".
                if (fileFullName.endsWith("store.txt")) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    /**
     * Returns true if at least one store file was moved. Each file gets its own slot, because
     * nextUploadFile runs again after the previous rename has filled a slot.
     */
    public boolean moveStoredFilesToUpload() {
        if (baseDir == null) {
            return false;
        }

        boolean result = false;
        try {
            List<File> storeFiles = listStoreFiles();
            for (File file : storeFiles) {
                boolean renamed = false;
                if (baseDir != null && file.exists()) {
                    File renameFile = nextUploadFile(baseDir);
                    renamed = file.renameTo(renameFile);
                }
                if (renamed) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // An exception stops the loop. Files moved before it stay moved, and the result
            // reflects them.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean delete(String filename) {
        if (baseDir == null) {
            return false;
        }

        String filePath = baseDir + File.separator + filename;
        File renameFile = new File(filePath + ".tmp");

        // Deletes only the ".tmp" copy, so this is meant for content that markSending has already
        // moved aside.
        return renameFile.delete();
    }

    @Override
    public boolean recover(String filename) {
        if (baseDir == null) {
            return false;
        }

        String filePath = baseDir + File.separator + filename;
        File file = new File(filePath);
        File renameFile = new File(filePath + ".tmp");

        // If the original name cannot be restored, for example because it is taken by a new file
        // (renameTo would replace it), the content goes to the next upload slot instead.
        boolean result = !file.exists() && renameFile.renameTo(file);
        if (!result) {
            file = nextUploadFile(baseDir);
            result = renameFile.renameTo(file);
        }

        return result;
    }

    @Override
    public boolean markSending(String filename) {
        if (baseDir == null) {
            return false;
        }

        String filePath = baseDir + File.separator + filename;
        File file = new File(filePath);
        File renameFile = new File(filePath + ".tmp");

        // Fails when the named file is missing. After a successful rename, the original name is
        // free for new stats while the ".tmp" copy is being sent.
        return file.renameTo(renameFile);
    }
}
