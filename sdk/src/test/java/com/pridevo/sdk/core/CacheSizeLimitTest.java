package com.pridevo.sdk.core;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.pridevo.sdk.VlcSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The cache limit shrinks by the free space's shortfall under 1 GB. */
@RunWith(RobolectricTestRunner.class)
public class CacheSizeLimitTest {
    /**
     * Units for the worked limits below.
     */
    private static final long MB = 1024 * 1024;

    @Before
    public void defaultSettings() {
        VlcSDK.setContext(RuntimeEnvironment.getApplication());
        VlcOptions.loadSettings(); // a 400 MB cache
    }

    private static long limitWithFreeMegabytes(long freeMb) {
        // 2048 MB in blocks still fits an int; total, free and available are all set to the same
        // count.
        int blocks = (int) (freeMb * MB / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        return VlcOptions.getMaxCacheSizeInBytes();
    }

    @Test
    public void limitShrinksWithFreeSpaceUnderOneGigabyte() {
        // With 1024 MB as the mark: 1000 MB free is 24 short, so 400 - 24 = 376; 700 is 324 short,
        // giving 76; 500 is 524 short, more than 400, so the limit stops at 0.
        assertEquals(400 * MB, limitWithFreeMegabytes(2048));
        assertEquals(376 * MB, limitWithFreeMegabytes(1000));
        assertEquals(76 * MB, limitWithFreeMegabytes(700));
        assertEquals(0, limitWithFreeMegabytes(500));
    }
}
