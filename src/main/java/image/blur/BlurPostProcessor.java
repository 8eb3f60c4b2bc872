/*
 * Blurs a decoded bitmap in place with a native filter, using a fixed iteration count and radius.
 * It exposes a cache key built from those two values.
 */
package image.blur;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;

import java.util.Locale;

import j1.e_2;

import o1.i_2;

public class BlurPostProcessor extends d3.a_2 {
    private final int iterations;
    private final int blurRadius;
    private j1.a_2 cacheKey;

    public BlurPostProcessor(int iterations, int blurRadius) {
        // Both values must be positive; otherwise construction fails here.
        i_2.b(iterations > 0);
        i_2.b(blurRadius > 0);
        this.iterations = iterations;
        this.blurRadius = blurRadius;
    }

    @Override
    public j1.a_2 a() {
        if (this.cacheKey == null) {
            // For example, iterations 3 and radius 10 give the key "i3r10". Bitmaps processed with
            // the same settings therefore share one key.
            String key = String.format((Locale)null, "i%dr%d", this.iterations, this.blurRadius);
            this.cacheKey = new e_2(key);
        }

        return this.cacheKey;
    }

    @Override
    public void e(Bitmap bitmap) {
        NativeBlurFilter.a(bitmap, this.iterations, this.blurRadius);
    }
}
