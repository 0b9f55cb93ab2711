/*
 * Checks that SevenZipExtractor.extractAsset returns ERROR for an asset path that does not exist
 * and for an asset that is not a 7z archive, and that the destination is left without location.db.
 */
package com.solnevik.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShellSevenZipExtractorTest {
    @Test
    public void missingOrBrokenArchiveIsAnError() {
        Context context = RuntimeEnvironment.getApplication();
        File dest = new File(context.getCacheDir(), "unpack");
        assertEquals(SevenZipExtractor.ERROR, SevenZipExtractor.extractAsset(context, "databases/none.7z", dest.getPath()));
        // preload.json is an asset but not a 7z archive.
        assertEquals(SevenZipExtractor.ERROR, SevenZipExtractor.extractAsset(context, "preload.json", dest.getPath()));
        // Neither failed call may leave a partial database file behind.
        assertFalse(new File(dest, "location.db").exists());
    }
}
