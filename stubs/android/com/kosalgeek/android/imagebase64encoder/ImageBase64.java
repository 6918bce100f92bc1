// Stand-in for the kosalgeek ImageBase64 encoder (library not served by any registry here):
// decodes an image file scaled down to fit the requested size, compresses it as PNG (the type
// IncidentPhoto declares) and returns it Base64-encoded without line breaks. A file that is
// missing or does not decode as an image throws.
package com.kosalgeek.android.imagebase64encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageBase64 {

    private int width = Integer.MAX_VALUE;
    private int height = Integer.MAX_VALUE;

    private ImageBase64() {
    }

    public static ImageBase64 with(Context context) {
        return new ImageBase64();
    }

    public ImageBase64 requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public String encodeFile(String path) throws IOException {
        if (path == null || !new File(path).canRead()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + path);
        }
        // Halve while the image stays at least the requested size, then scale the rest exactly.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
