package app.screen.delegate;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

/**
 * Setters for the props of a modal host view.
 *
 * @param <T> The type of the modal view
 */
public interface ScreenViewDelegate<T extends View> {
  /**
   * Sets the "identifier" prop on the view.
   *
   * @param view The view to set the prop on
   * @param idx The value of the "identifier" prop
   */
  void setIdentifier(T view, int idx);

  /**
   * Sets the "animated" prop on the view.
   *
   * @param view The view to set the prop on
   * @param animated The value of the "animated" prop
   */
  void setAnimated(T view, boolean animated);

  /**
   * Sets the "animation type" prop on the view.
   *
   * @param view The view to set the prop on
   * @param animationType The value of the "animation type" prop
   */
  void setAnimationType(T view, @Nullable String animationType);

  /**
   * Sets the "presentation style" prop on the view. The value may be null, so implementations need
   * a fallback for when no style is given.
   */
  void setPresentationStyle(T view, @Nullable String presentationStyle);

  /**
   * Sets the "transparent" prop on the view.
   *
   * @param view The view to set the prop on
   * @param isTranslucent The value of the "transparent" prop
   */
  void setTransparent(T view, boolean isTranslucent);

  /**
   * Sets the "visible" prop on the view.
   *
   * @param view The view to set the prop on
   * @param visible The value of the "visible" prop
   */
  void setVisible(T view, boolean visible);

  /**
   * Sets the "supported orientations" prop on the view.
   *
   * @param view The view to set the prop on
   * @param supportedOrientations The value of the "supported orientations" prop
   */
  void setSupportedOrientations(T view, @Nullable ReadableArray supportedOrientations);

  /**
   * Sets hardware accelerated prop on the view
   * @param view The view to set the prop on
   * @param isHardwareAccelerated The value of hardware accelerated prop
   */
  void setHardwareAccelerated(T view, boolean isHardwareAccelerated);

    /**
     * Sets the "status bar translucent" prop on the view.
     *
     * @param view The view to set the prop on
     * @param translucent The value of the "status bar translucent" prop
     */
  void setStatusBarTranslucent(T view, boolean translucent);

}
