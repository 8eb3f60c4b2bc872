// Host class, not the app's: android.app.wallpaper.WallpaperDescription is a framework class of Android 16 (SDK 36)
// that android-all 35, the Android the tests run on, lacks, while Robolectric 4.18.1's ShadowWallpaperManager names
// it (its fields and method signatures, and getCropHints on SDK 36 paths). Without it, anything that reaches
// WallpaperManager fails with NoClassDefFoundError. Only what the shadow uses: the crop hints of the description.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
