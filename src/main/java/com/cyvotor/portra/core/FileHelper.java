/*
 * Static file helpers for writing a string or byte array to a file, copying, recursive deletion,
 * and extracting zip archives from a stream, a file path or an app asset. All three unzip entry
 * points share the stream extractor, which checks each entry's canonical path with isInsideDir
 * before writing. The path and asset variants add cleanup: they delete the whole target directory
 * when the archive cannot be opened or read. The path variant also deletes the archive itself.
 */
package com.cyvotor.portra.core;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {

    /**
     * Overwrites the file with data encoded in the platform default charset, because
     * OutputStreamWriter is built without one. Returns false when the file cannot be opened, for
     * example when its parent directory is missing, or when writing fails.
     */
    public static boolean writeToFile(File file, String data) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (IOException e) {
            return false;
        }
        try {
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(data);
            // The writer buffers characters, so it must be flushed before the underlying stream is
            // closed for the text to reach the file.
            myOutWriter.flush();
            if (fOut != null) {
                fOut.close();
            }
            return true;
        } catch (Throwable th) {
            try {
                th.printStackTrace();
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e2) {
                return false;
            } catch (Throwable th2) {
                th2.printStackTrace();
                return false;
            }
            return false;
        }
    }

    /**
     * Same contract as the string overload but for raw bytes. Closing the buffered stream also
     * closes the FileOutputStream it wraps.
     */
    public static boolean writeToFile(File file, byte[] buffer) {
        BufferedOutputStream bfo = null;
        try {
            bfo = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            return false;
        }
        try {
            bfo.write(buffer);
            bfo.flush();
            if (bfo != null) {
                bfo.close();
            }
            return true;
        } catch (Throwable th) {
            try {
                th.printStackTrace();
                if (bfo != null) {
                    bfo.close();
                }
            } catch (IOException e2) {
                return false;
            } catch (Throwable th2) {
                th2.printStackTrace();
                return false;
            }
            return false;
        }
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete. Results of nested
     * deletes are ignored, so the return value only reports whether dir itself was removed. A
     * plain file skips the loop and is deleted directly, and a missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            for (String file : dir.list()) {
                File subFile = new File(dir, file);
                if (subFile.isDirectory()) {
                    deleteDir(subFile);
                } else {
                    subFile.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Copies in 4096-byte chunks and overwrites dest. True is returned after the flush, and the
     * finally block then closes each stream in its own try, so a failing close neither skips the
     * other close nor changes the result.
     */
    public static boolean copyFile(File src, File dest) {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Extracts entries under targetDir. Entries already on disk are left untouched, and entries
     * resolving outside targetDir are skipped. An error while writing one entry skips only that
     * entry and removes its partial file, so this returns true once the stream ends. An archive
     * whose next entry cannot be read throws. A file entry whose parent directory does not exist
     * yet fails to open and is skipped.
     */
    public static boolean unzip(InputStream inputStream, String targetDir) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        while (true) {
            ZipEntry ze = zipInputStream.getNextEntry();
            if (ze == null) {
                break;
            }
            try {
                // Entry names are appended as they are, so a name such as "../x" points above
                // targetDir until it is canonicalized below.
                File file = new File(targetDir + File.separator + ze.getName());
                if (!isInsideDir(new File(targetDir + File.separator), file)) {
                    continue;
                }
                // Existing files are never overwritten, so extracting again over a populated
                // directory only adds the entries that are absent.
                if (!file.exists()) {
                    if (ze.isDirectory()) {
                        file.mkdirs();
                    } else {
                        byte[] buffer = new byte[4096];
                        try (BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(file), 4096)) {
                            while (true) {
                                // A return of -1 ends only the current entry, so the next
                                // getNextEntry call carries on with the following entry.
                                int count = zipInputStream.read(buffer, 0, 4096);
                                if (count == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, count);
                            }
                            fileOutputStream.flush();
                        } catch (IOException e) {
                            // Because the partial file is removed, a later run sees the entry as
                            // absent and extracts it again rather than keeping a truncated copy.
                            file.delete();
                            throw e;
                        }
                    }
                }
            } catch (Throwable th) {
                // entries that fail to extract are skipped
            }
        }
        // Closing the zip stream also closes the buffered stream and the caller's stream that it
        // wraps.
        zipInputStream.close();
        return true;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links. The appended separator stops a sibling
     * from matching: "/data/app2/x" does not start with "/data/app/". The base directory itself
     * also fails, because its canonical path has no trailing separator.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The archive is deleted on every outcome. When it cannot be opened, or an entry header cannot
     * be read, all of targetDir is deleted and false is returned; this includes files extracted
     * earlier or already there. Unchecked errors are rethrown once the archive is gone.
     */
    public static boolean unzip(String dataPath, String targetDir) {
        try {
            boolean unzip = unzip(new FileInputStream(dataPath), targetDir);
            new File(dataPath).delete();
            return unzip;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteDir(new File(targetDir));
            new File(dataPath).delete();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            deleteDir(new File(targetDir));
            new File(dataPath).delete();
            return false;
        } catch (Throwable th) {
            new File(dataPath).delete();
            throw th;
        }
    }

    /**
     * The asset is only read and is never deleted. An open or read failure removes targetDir, as
     * in the path variant.
     */
    public static boolean assetDirUnzip(AssetManager assetManager, String assetFileName, String targetDir) {
        try {
            return unzip(assetManager.open(assetFileName), targetDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteDir(new File(targetDir));
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            deleteDir(new File(targetDir));
            return false;
        }
    }
}
