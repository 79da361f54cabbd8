/*
 * Rewrites an image file in place with a watermark stamped in its top-left corner. The static path
 * decodes the file, composites a copy with the scaled mark in addWaterMark(Bitmap), and re-encodes
 * it through saveBitmap in the format the decoder reported. The watermark is static state shared
 * by all callers, so setWatermark has to run before any stamping. Instance helpers also join two
 * image files side by side and paint onto a scratch bitmap.
 */
package com.pridevo.sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pridevo.sdk.infra.VlcFactory;

import java.io.File;
import java.io.FileOutputStream;

public class VlcImageUtils
{
    private final static String TAG = "VlcImageUtils";

    String tempDir;


    /**
     * Shared by every caller and by paintOnBitmap. addWaterMark needs it set through setWatermark
     * first.
     */
    private static Bitmap waterMark;

    public static void setWatermark(Bitmap wm)
    {
        waterMark = wm;
    }

    public static void addWaterMark(String fullPath)
    {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding fills opts, so outMimeType tells saveBitmap which format to re-encode in. A
        // failed decode leaves the file untouched.
        Bitmap bmp1 = BitmapFactory.decodeFile(fullPath, opts);
        if (bmp1 == null) {
            VlcFactory.getLogger().w(TAG, "Could not open image");
            return;
        }
        VlcFactory.getLogger().d(TAG, "Bitmap Opened:" + fullPath);
        Bitmap bmp2 = addWaterMark(bmp1);
        // A null result (zero size, no config, or too small for a mark) also leaves the file
        // unchanged.
        if (bmp2 != null)
            saveBitmap(fullPath, bmp2, opts.outMimeType);

    }

    /**
     * Exceptions are printed, not rethrown. Closing a null stream throws inside the guarded block,
     * which swallows it.
     */
    private static void saveBitmap(String filepath, Bitmap bitmap, String mimeType)
    {
        FileOutputStream fileout = null;
        try {
            // The format is looked up before the file is opened, so a type without a format
            // leaves the file as it was.
            Bitmap.CompressFormat fmt = mimeToFormat(mimeType);

            fileout = new FileOutputStream(filepath);

            // Quality 100 is the highest setting; the lossless PNG format ignores it.
            bitmap.compress(fmt, 100, fileout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                fileout.close();
            }
            catch (Throwable t) {
            }
        }
    }


    public static Bitmap.CompressFormat mimeToFormat(String mimeType)
    {
        // Only the PNG and JPEG MIME types are mapped. Anything else goes to valueOf, which throws
        // IllegalArgumentException unless the string exactly matches an enum constant name, and
        // saveBitmap catches that.
        if (mimeType.equalsIgnoreCase("image/png"))
             return Bitmap.CompressFormat.PNG;
        else if (mimeType.equalsIgnoreCase("image/jpeg"))
            return Bitmap.CompressFormat.JPEG;

        return Bitmap.CompressFormat.valueOf(mimeType);
    }


    public static Bitmap addWaterMark(Bitmap src)
    {
        int w = src.getWidth();
        int h = src.getHeight();
        if (w <= 0 || h <= 0)
        {
            VlcFactory.getLogger().w(TAG, "Bitmap size is 0");
            return null;
        }

        if (src.getConfig() == null)
        {
            VlcFactory.getLogger().w(TAG, "No bitmap config");
            return null;
        }

        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // The mark's side is 14% of the longer edge, so a 1000x600 image gets a 140x140 mark. A
        // longer edge under 8 pixels gives 0 (7 x 0.14 = 0.98, truncated to 0), and that image is
        // skipped.
        int newSize = (int)(Math.max(w, h) * 0.14);

        if (newSize == 0)
        {
            VlcFactory.getLogger().w(TAG, "Size is 0");
            return null;
        }
        // The mark is stretched to a square without filtering and drawn at the origin, over the
        // copied source.
        Bitmap resizedWatermark = Bitmap.createScaledBitmap(waterMark, newSize, newSize, false);
        canvas.drawBitmap(resizedWatermark, 0, 0, null);
        return result;
    }


    public Bitmap joinImages(File firstFile, File secondFile) {
        Bitmap bmp1 = BitmapFactory.decodeFile(firstFile.getPath());
        Bitmap bmp2 = BitmapFactory.decodeFile(secondFile.getPath());
        // If either decode fails, bmp1 is returned as is, and it may be null.
        if (bmp1 == null || bmp2 == null)
            return bmp1;

        int height = bmp1.getHeight();
        if (height < bmp2.getHeight())
            height = bmp2.getHeight();

        // Width is the sum and height is the taller of the two, so 100x50 and 80x70 give 180x70.
        // The area below the shorter image stays transparent.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
        return bmOverlay;
    }

    public void paintOnBitmap()
    {
        //make a bitmap from scratch
        Bitmap drawingCache = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(drawingCache);
        Paint paint = new Paint();
        Bitmap bitmap = waterMark;
        canvas.drawBitmap(bitmap, 0, 0, paint);

        Paint watermarkPaint = new Paint();
        watermarkPaint.setColor(0xffffffff);
        watermarkPaint.setAlpha(150);
        watermarkPaint.setTextSize(30);
        watermarkPaint.setTextAlign(Paint.Align.LEFT);
        watermarkPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        canvas.drawText("Watermark", 100, 100, watermarkPaint);
    }

}
