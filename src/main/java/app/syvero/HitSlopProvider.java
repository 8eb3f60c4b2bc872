/*
 * Declares one method, getHitSlopRect, which returns an android.graphics.Rect.
 */
package app.syvero;

import android.graphics.Rect;

public interface HitSlopProvider {
    Rect getHitSlopRect();
}
