package com.pridevo.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Cached files are named by the hash of their URL, and images are watermarked in place. */
@RunWith(RobolectricTestRunner.class)
public class CachedFileTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The expected text is the MD5 digest of "abc", 32 hex digits for its 16 bytes, so a writer
     * that drops a leading zero gives one digit too few.
     */
    @Test
    public void fileNamesAreTheWholeHexHash() {
        // the digest holds the byte 0x01, written as "01"
        assertEquals("900150983cd24fb0d6963f7d28e17f72", VlcUtils.md5Hash("abc"));
    }

    @Test
    public void anImageInAFormatWithNoEncoderIsLeftAsItWas() throws Exception {
        // A watermark is set first, because without one an unchanged file would prove nothing
        // about the format being skipped.
        Bitmap mark = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        VlcImageUtils.setWatermark(mark);
        new VlcImageUtils().paintOnBitmap();

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File webp = folder.newFile("photo.webp");
        try (FileOutputStream out = new FileOutputStream(webp)) {
            photo.compress(Bitmap.CompressFormat.WEBP, 100, out);
        }
        byte[] before = Files.readAllBytes(webp.toPath());

        VlcImageUtils.addWaterMark(webp.getPath());

        // The file is compared byte for byte, so any rewrite of it fails the test, not only a
        // painted one.
        assertArrayEquals(before, Files.readAllBytes(webp.toPath()));
    }
}
