/*
 * Fans out image visibility and load-status events to the listeners that have been added. Events
 * pass on only while the dispatcher is marked visible. setVisible(true) lazily creates the
 * visibility and frame listeners, which share the pipeline and the single image-info object, and
 * attaches them to the controller. setVisible(false) detaches them again. Status events record the
 * new status on the image info before the visible check. On SUCCESS they also copy the drawable's
 * bounds into the image size before listeners see the event.
 */
package image.callback;

import android.graphics.Rect;

import com.facebook.fresco.ui.common.ImageLoadStatus;
import com.facebook.fresco.ui.common.VisibilityState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import o1.l_2;

import o2.e_2;
import o2.f_2;
import o2.g_2;
import o2.h_2;

public class ImageListenerDispatcher implements g_2 {

    private final u1.b_2 pipeline;
    private final b2.d_2 controller;
    private final h_2 imageInfo;
    private final l_2<Boolean> visibleSupplier;
    /**
     * Created on the first addListener call; stays null until then. A copy-on-write list lets the
     * loops below iterate without locking while listeners are added or cleared.
     */
    private List<f_2> listeners;
    private d2.a_2 visibilityListener;
    private d2.b_2 fetchState;
    private z2.c frameListener;
    private boolean visible;

    public ImageListenerDispatcher(u1.b_2 pipeline, b2.d_2 controller, l_2<Boolean> visibleSupplier){
        this.pipeline = pipeline;
        this.controller = controller;
        this.imageInfo = new h_2();
        this.visibleSupplier = visibleSupplier;
    }

    /**
     * Each helper is created at most once and then reused across visibility toggles. The frame
     * listener wraps the fetch-state object, so the fetch state must exist first.
     */
    private void initListeners() {
        if (this.visibilityListener == null) {
            this.visibilityListener = new d2.a_2(
                    this.pipeline,
                    this.imageInfo,
                    this,
                    this.visibleSupplier);
        }

        if (this.fetchState == null) {
            this.fetchState = new d2.b_2(this.pipeline, this.imageInfo);
        }

        if (this.frameListener == null) {
            this.frameListener = new z2.c(this.fetchState);
        }
    }

    @Override
    public void a(h_2 imageInfo, VisibilityState newVisibility) {
        if (!this.visible){
            return;
        }
        if (this.listeners != null && !this.listeners.isEmpty()) {
            // Listeners receive the derived value from y(), not the mutable image-info object
            // itself.
            e_2 imageInfo2 = imageInfo.y();

            for (f_2 l : listeners) {
                (l).b(imageInfo2, newVisibility);
            }
        }
    }

    @Override
    public void b(h_2 imageInfo, ImageLoadStatus status) {
        // The status is stored even while invisible, so the info is current when events resume.
        imageInfo.n(status);
        if (!visible) return;
        if (this.listeners != null && !this.listeners.isEmpty()) {
            if (status == ImageLoadStatus.SUCCESS) {
                this.updateImageSize();
            }

            e_2 imageInfo2 = imageInfo.y();

            for (f_2 l : listeners) {
                l.a(imageInfo2, status);
            }
        }

    }

    public void addListener(f_2 listener) {
        if (listener == null) {
            return;
        }

        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList<>();
        }

        this.listeners.add(listener);
    }

    public void updateImageSize() {
        // Width and height are left unchanged when the controller has no detail or no drawable.
        l2.b_2 baseDetail = this.controller.c();
        if (baseDetail != null && baseDetail.d() != null) {
            Rect bounds = baseDetail.d().getBounds();
            this.imageInfo.t(bounds.width());
            this.imageInfo.s(bounds.height());
        }
    }

    public void clearListeners() {
        if (this.listeners != null) {
            this.listeners.clear();
        }

    }

    public void release() {
        clearListeners();
        // Detaching from the controller happens before the shared image info is reset by b().
        setVisible(false);
        imageInfo.b();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            this.initListeners();

            if (this.visibilityListener != null) {
                this.controller.i(this.visibilityListener);
            }

            if (this.frameListener != null) {
                this.controller.h0(this.frameListener);
            }
        } else {
            if (this.visibilityListener != null) {
                this.controller.Q(this.visibilityListener);
            }

            if (this.frameListener != null) {
                this.controller.w0(this.frameListener);
            }
        }

    }
}
