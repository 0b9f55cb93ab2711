/*
 * Reads the whole asset into memory, opens it as a 7z archive over an in-memory channel, and
 * writes each entry under dest, making folders as needed. Failures are logged and returned as
 * ERROR rather than thrown.
 */
package com.solnevik.zip;

import android.content.Context;
import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks a 7z archive from the app's assets into a folder.
 */
public final class SevenZipExtractor {
    public static final int OK = 0;
    public static final int ERROR = 1;
    private static final String TAG = "SevenZipExtractor";

    private SevenZipExtractor() {
    }

    /**
     * Extracts every entry of the asset archive under dest; 0 when all were written, else ERROR.
     */
    public static int extractAsset(Context context, String asset, String dest) {
        byte[] archive;
        try (InputStream in = context.getAssets().open(asset)) {
            // Held in memory because SevenZFile needs a seekable channel and an asset stream
            // cannot seek.
            archive = IOUtils.toByteArray(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot read asset " + asset, e);
            return ERROR;
        }
        try (SevenZFile sevenZFile = SevenZFile.builder()
                .setSeekableByteChannel(new SeekableInMemoryByteChannel(archive)).get()) {
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // File entries create their parent too, since a file may come before its folder's
                // entry.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns only the current entry's bytes, so the loop ends at each
                    // entry's end.
                    while ((count = sevenZFile.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
            // A failure on any entry ends extraction and leaves files already written in place.
            return OK;
        } catch (IOException e) {
            Log.w(TAG, "cannot extract " + asset, e);
            return ERROR;
        }
    }
}
