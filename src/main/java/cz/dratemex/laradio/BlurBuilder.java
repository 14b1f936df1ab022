package cz.dratemex.laradio;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs the main screen's background picture: shrinking it and scaling it back up with
 * filtering smooths it out.
 */
public class BlurBuilder {
    private static final int SCALE = 8;

    public static Bitmap blur(Context context, Bitmap image) {
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / SCALE),
                Math.max(1, image.getHeight() / SCALE), true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }
}
