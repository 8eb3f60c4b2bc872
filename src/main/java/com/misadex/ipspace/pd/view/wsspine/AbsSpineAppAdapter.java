/*
 * Abstract libGDX application adapter that loads one or more Spine skeleton files, records which
 * animation names each file provides, and draws the active skeleton every frame with camera
 * rotation, translation and overlay layers. create builds the camera, batch and renderer and loads
 * every resource path into a weak-keyed cache and a map from name lists to paths. It then calls
 * the subclass's init and reports the names and skins to the callback. Playing an animation by
 * name finds the data that owns it (current, then default, then cache, then disk) and makes that
 * data current. render updates, scales, applies and draws currentData between the back and front
 * overlay layers. Subclasses supply init, listener registration and render-error handling.
 */
package com.misadex.ipspace.pd.view.wsspine;

import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.misadex.ipspace.pd.view.pojo.SpineAnimData;
import com.misadex.ipspace.pd.view.pojo.SpineResFilePath;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

public abstract class AbsSpineAppAdapter extends ApplicationAdapter {


    /**
     * Union of animation names across all loaded files, without duplicates, in load order;
     * getAnimationNames creates it on first use and loadSpineData clears it before refilling.
     */
    List<String> animationNames;
    /**
     * Keys are held weakly, so an entry can disappear once the path object is no longer referenced
     * elsewhere; findDataForAnimation then loads the file again.
     */
    WeakHashMap<SpineResFilePath, SpineAnimData> spineDataCache;
    /**
     * Each key is the list of animation names found in one file, mapped to that file; lookups scan
     * the keys in insertion order with contains.
     */
    ArrayMap<List<String>, SpineResFilePath> animationPathMap;

    /**
     * Receives onAnimationsLoaded at the end of create, and resetView when a further file is
     * loaded on demand while the cache already holds data.
     */
    AdapterCallback listener;

    /**
     * screen(phone) size
     */
    int screenWidth, screenHeight;
    /**
     * Chooses how the design size is scaled to the screen size; loadSpineData and setRotation both
     * use it.
     */
    E_SpineFitMode fitMode;

    /**
     * spine资源(export演示)使用的基准尺寸
     */
    int designWidth, designHeight;

    private OverlaySpinesMgr overlaySpines;
    OrthographicCamera camera;
    com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch;
    SkeletonRenderer renderer;
    /**
     * 当前动画数据
     */
    SpineAnimData currentData;
    /**
     * 默认动画数据
     */
    SpineAnimData defaultData;

    /**
     * Files loaded by create, in order; the first one that loads becomes both default and current
     * data.
     */
    private final List<SpineResFilePath> resPaths;

    // 默认朝向
    private int rotation = 1;
    // 默认填满屏幕
    private float fitScale;
    /** 基本的缩放值 */
    private float baseScale;

    HashSet<Integer> slotFilter = new HashSet<>();
    /**
     * Passed to the overlay manager every frame; playLoop and playAnimation both set it to true.
     */
    Boolean loop = true;

    /**
     * Selects baseScale instead of fitScale in render; setBaseScale gives both fields the same
     * value.
     */
    private boolean flipped = false;

    /**
     * When false, render resets the camera's direction and up vectors every frame, which undoes
     * any earlier rotation.
     */
    private boolean rotateEnabled = true;
    /**
     * OrthographicCamera.rotate turns the up vector about the view direction and adds to the
     * previous frame's turn. When this flag is true, rotateAngle acts as degrees per frame, giving
     * a steady spin. When it is false, up is reset first, so the view holds a fixed angle.
     */
    private boolean rotateAuto = true;
    // 当前旋转角度
    private float rotateAngle = 0.0f;

    // 相机平移距离(尽量保持平移前的位置)
    private float translateX, translateY;

    /**
     * The lookup order is currentData, then defaultData, then the name-to-file map. The map search
     * stops at the first name list that contains the name and takes that file from the cache or,
     * failing that, from disk. Returns null if that file cannot be loaded; later lists are not
     * tried.
     */
    @Nullable
    private SpineAnimData findDataForAnimation(String name) {
        // @return null if no data found.

        // 在当前动画数据中找
        if (currentData != null && currentData.animationState != null && currentData.animationState.getData().getSkeletonData().findAnimation(name) != null) {
            Logger2.debug("AbsSpineAppAdapter", "findAnimationStateByName:  currentSpineDataLocal");
            return currentData;
        }
        // 在默认动画数据中找
        if (defaultData != null && defaultData.animationState != null && defaultData.animationState.getData().getSkeletonData().findAnimation(name) != null) {
            Logger2.debug("AbsSpineAppAdapter", "findAnimationStateByName:  defaultSpineDataLocal");
            return defaultData;
        }

        // Remains null unless a name list contains the name and its file can be found in the cache
        // or loaded.
        SpineAnimData data = null;
        // 尝试从缓存中找
        if (animationPathMap != null && !animationPathMap.isEmpty()) {
            Logger2.debug("AbsSpineAppAdapter", "findAnimationStateByName:  animaPathMap :" + animationPathMap.size);
            for (List<String> animationNames : animationPathMap.keys()) {
                if (animationNames.contains(name)) {
                    SpineResFilePath filePath = animationPathMap.get(animationNames);
                    if (spineDataCache != null && spineDataCache.containsKey(filePath)) {
                        Logger2.debug("AbsSpineAppAdapter", "findAnimationStateByName:  spineDataLocals :" + spineDataCache.size());
                        data = spineDataCache.get(filePath);
                    }
                    if (data == null) {
                        // 在文件中找
                        data = SpineAnimLoader.loadSpineAnimData(filePath, SpineScaleData.fromAdapter(this));
                        Logger2.debug("AbsSpineAppAdapter", "findAnimationStateByName:  spineDataLocals:" + data);

                        if (data != null && spineDataCache != null) {
                            // resetView fires only when the cache already holds other data, so the
                            // first load into an empty cache does not trigger it.
                            if (listener != null && !spineDataCache.isEmpty()) {
                                Logger2.info("AbsSpineAppAdapter", "RESET findAnimationStateByName:  resetView");
                                listener.resetView();
                            }
                            spineDataCache.put(filePath, data);
                        }
                    }
                    // Only the first name list that matches is used, even when no data could be
                    // obtained for it.
                    break;
                }
            }
        }
        return data;
    }
    /**
     * Loads each path through SpineAnimLoader. A path whose data fails to load is skipped
     * entirely. Data without skeleton data is still cached and may become default or current, but
     * it adds no names to the map. With null or empty resPaths nothing is created, and
     * animationPathMap and spineDataCache stay as they were.
     */
    private void loadSpineData() {
        if (resPaths == null || resPaths.isEmpty()) {
            return;
        }

        animationPathMap = new ArrayMap<>(resPaths.size());
        spineDataCache = new WeakHashMap<>(resPaths.size() - 1);

        List<String> animationNames = getAnimationNames();
        // Clearing first keeps names from being listed twice when loading runs again on the same
        // list.
        animationNames.clear();

        for (SpineResFilePath filePath : resPaths) {
            SpineAnimData data = SpineAnimLoader.loadSpineAnimData(filePath, SpineScaleData.fromAdapter(this));
            if (data == null) continue;

            // The same inputs give the same scale on every pass. For example, FIT_HEIGHT with a
            // screen height of 2400 and a design height of 1200 gives 2400 / 1200 = 2.0 for both
            // fitScale and baseScale.
            setBaseScale(fitMode.getScale(screenWidth, screenHeight, designWidth, designHeight));
            spineDataCache.put(filePath, data);
            if (defaultData == null) {
                // 设置默认动画数据
                defaultData = data;
            }
            if (currentData == null) {
                Logger2.debug("AbsSpineAppAdapter", "initAnimationData: set current spine anim.");
                // 设置为当前动画数据
                currentData = data;
            }

            if (data.skeleton == null || data.skeleton.getData() == null) {
                continue;
            }

            List<String> pathAnims = new ArrayList<>();
            Logger2.debug("AbsSpineAppAdapter", "initData getAnimations:" + filePath);
            for (Animation animation : data.skeleton.getData().getAnimations()) {
                pathAnims.add(animation.getName());
                // Names that appear in several files are listed once, at the position of the file
                // that first provided them.
                if (!animationNames.contains(animation.getName())) {
                    animationNames.add(animation.getName());
                }
            }
            Logger2.debug("AbsSpineAppAdapter", "initData getAnimations:" + pathAnims);

            // The key is this file's full name list, which findDataForAnimation searches with
            // contains.
            animationPathMap.put(pathAnims, filePath);
        }

        Logger2.info("AbsSpineAppAdapter", "initData getAnimations: " + animationPathMap.size);
    }
    /**
     * Sets both scale fields together, so the flipped and unflipped branches of render draw at the
     * same size.
     */
    private void setBaseScale(float baseScale) {
        fitScale = baseScale;
        this.baseScale = baseScale;
    }

    /**
     * setToOrtho moves the camera back to the centre of the new viewport, which drops any
     * translation, so the saved offsets are applied again.
     */
    @Override
    public void resize(int width, int height) {
        camera.setToOrtho(false, width, height);

        // 按照之前的平移数据重新平移
        if (translateX != 0 || translateY != 0) {
            Logger2.debug("AbsSpineAppAdapter", "translate when resize, " + translateX + ", " + translateY + "; " +
                    "camera position: " + camera.position);
            translate(translateX, translateY);
        }
    }
    /**
     * Exact comparison through TextUtils.equals, so a null name matches a null entry; returns
     * false when the list is null or empty.
     */
    public boolean hasAnimation(String animationName) {
        if (animationNames != null && animationNames.size() > 0) {
            for (int i = 0; i < animationNames.size(); i++) {
                if (TextUtils.equals(animationNames.get(i), animationName)) {
                    Logger2.info("AbsSpineAppAdapter", " checkContainAnimation isExists : " + animationName + " ,i: " + i);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Detaches the callback first so teardown sends no notifications. It disposes the batch, then
     * calls dispose, which may be overridden, then drops the names and overlays. Any exception
     * along the way is logged and the remaining steps are skipped.
     */
    public void clearSkeleton(){
        setListener(null);
        try {
            batch.dispose();
            dispose();

            if (animationNames != null) {
                animationNames.clear();
                animationNames = null;
            }

            if (overlaySpines != null) {
                overlaySpines.disposeAll();
            }

            currentData = null;
            defaultData = null;
        } catch (Exception e) {
            Logger2.error("AbsSpineAppAdapter", "clearSkeleton: ", e);
        }
    }
    /**
     * init and the loaded callback still run when setup throws, so both must cope with missing
     * data.
     */
    @Override
    public void create() {
        try{
            camera = new OrthographicCamera();
            batch = new com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch();
            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(true);

            // Resource loading runs inside the try, so an exception here still reaches init and
            // the callback.
            loadSpineData();
        } catch (Exception e) {
            Logger2.error("AbsSpineAppAdapter", "create", e);
        }

        init();

        // 通知上层: 已加载动画数据
        if (listener != null) {
            // getAnimationNames never returns null, so a failed load reports an empty list, and
            // null skins when there is no current skeleton.
            listener.onAnimationsLoaded(getAnimationNames(), getSkins());
        }
    }
    @Override
    public void dispose() {
        // Clears tracks on both data objects and nulls them. After this, render finds no
        // currentData and reports an error on every frame.
        if (defaultData != null) {
            if (defaultData.animationState != null) {
                defaultData.animationState.clearTracks();
            }
            defaultData = null;
        }
        if (currentData != null) {
            if (currentData.animationState != null) {
                currentData.animationState.clearTracks();
            }
            currentData = null;
        }
    }
    /**
     * Creates the list on first call and returns the same instance afterwards, so callers that
     * modify it change the adapter's list.
     */
    public List<String> getAnimationNames() {
        if (animationNames == null) {
            animationNames = new ArrayList<>();
        }
        return animationNames;
    }
    /**
     * Returns the first name containing "idle" (case-sensitive), in animationNames order, or an
     * empty string when there is none.
     */
    public String getIdleAnimation(){
        String animation = "";
        if (animationNames != null && animationNames.size() > 0) {
            String animationName ;
            for (int i = 0; i < animationNames.size(); i++) {
                animationName = animationNames.get(i);
                if (!TextUtils.isEmpty(animationName) && animationName.contains("idle")) {
                    animation = animationName;
                    break;
                }
            }

        }
        return animation;
    }

    /**
     * Created on first request; render checks overlaySpines for null, so overlays are drawn only
     * after this has been called.
     */
    public OverlaySpinesMgr getOverlayMgr() {
        if (overlaySpines == null) {
            overlaySpines = new OverlaySpinesMgr(this);
        }
        return overlaySpines;
    }

    /**
     * Skins come only from the current skeleton's data, not from the default or cached files.
     */
    @Nullable
    public Array<Skin> getSkins() {
        // 只显示当前动画的skins.
        if (currentData != null && currentData.skeleton != null && currentData.skeleton.getData() != null) {
            return currentData.skeleton.getData().getSkins();
        }
        Logger2.warn("AbsSpineAppAdapter", "getSkins: NO SKIN DATA");
        return null;
    }

    /**
     * If the name is not found, nothing plays; currentData is only filled from defaultData when it
     * was null. If found, the owning data becomes current, and also default if none was set.
     * registerListener runs before setAnimation, so the subclass listener is attached to the new
     * current state before the entry starts.
     */
    protected void playOnTrack(int trackIndex, String name, boolean loop) {
        SpineAnimData spineData = findDataForAnimation(name);
        Logger2.debug("AbsSpineAppAdapter", "playAnimation() called with: trackIndex = [" + trackIndex + "], " +
                "name = [" + name + "], loop = [" + loop + "]");
        if (spineData == null) {
            Logger2.error("AbsSpineAppAdapter", "playAnimation:  ERROR anim not found:  " + name);
            if (currentData == null && defaultData != null) {
                currentData = defaultData;
            }
            return;
        }
        if (defaultData == null) {
            defaultData = spineData;
        }
        currentData = spineData;
        try {
            registerListener();
            currentData.animationState.setAnimation(trackIndex, name, loop);
        } catch (Exception e) {
            Logger2.error("AbsSpineAppAdapter", "playAnimation: ", e);
        }
    }

    /**
     * 移除动画监听器
     */
    protected void removeListener(AnimationState.AnimationStateListener listener) {
        if (currentData != null && currentData.animationState != null) {
            currentData.animationState.removeListener(listener);
        }
    }

    // ---------------------******* simple trans to camera ********---------------------------------------
    public void resetTranslate() {
        translateX = 0;
        translateY = 0;
        if (camera != null) {
            camera.position.set(camera.viewportWidth/2f, camera.viewportHeight/2f, 0);
            Logger2.debug("AbsSpineAppAdapter", "resetTranslate; camera position: " + camera.position);
        }
    }
    /**
     * Sets the overlay loop flag and plays on track 0 with looping on.
     */
    public void playLoop(String animation) {
        loop = true;
        playAnimation(animation, true);
    }

    /**
     * The loop argument controls only the track entry; the overlay flag is set to true in either
     * case.
     */
    public void playAnimation(String animation, boolean loop) {
        this.loop = true;

        playOnTrack(0, animation, loop);
    }

    /**
     * Per frame: advance the animation state by the frame delta, set the skeleton scale from
     * rotation and fit, clear the color buffer, and apply the pose. It then computes world
     * transforms, rotates and updates the camera, and draws the back overlay, the skeleton and the
     * front overlay in that order.
     */
    @Override
    public void render() {
        // With no current data, the subclass receives an error on every frame and nothing is
        // drawn.
        if (currentData == null || currentData.animationState == null || currentData.skeleton == null) {
            Logger2.warn("AbsSpineAppAdapter", "render: process exiting.... no animation data");
            onRenderError(new IllegalStateException("render: process exiting.... no animation data"));
            return;
        }
        try {
            // 必须先update, 再apply
            currentData.animationState.update(Gdx.graphics.getDeltaTime());

            // ================ 调整旋转 =====================//
            // 1: 左右翻转
            if (flipped) {
                // rotation 1 mirrors horizontally with a negative X scale; any other value draws
                // unmirrored. For example, a baseScale of 2.0 with rotation 1 gives a scale of
                // (-2.0, 2.0).
                float scaleX = rotation == 1 ? -baseScale : baseScale;
                currentData.skeleton.setScale(scaleX, baseScale);
            } else {
                float scaleX = rotation == 1 ? -fitScale : fitScale;
                currentData.skeleton.setScale(scaleX, fitScale);
            }

            // 16384: color buffer bit
            Gdx.gl.glClear(16384);

            // updateWorldTransform must follow apply so the renderer draws bones at the pose of
            // this frame.
            currentData.animationState.apply(currentData.skeleton);
            currentData.skeleton.updateWorldTransform();


            // 更新 浮层精灵数据
            if (overlaySpines != null) {
                overlaySpines.setRenderDataToOverlay(loop);
            }

            if (rotateEnabled) {
                if (!rotateAuto) {
                    // Resetting up before rotating turns rotateAngle into an absolute angle
                    // instead of a per-frame increment.
                    camera.up.set(0, 1, 0);
                }
                // rotate.
                camera.rotate(-rotateAngle);
            } else {
                camera.direction.set(0, 0, -1);
                camera.up.set(0, 1, 0);
            }

            // update camera
            camera.update();

            // combined is only valid after camera.update, so the projection is set after the
            // camera changes.
            batch.setProjectionMatrix(camera.combined);
            batch.begin();

            // 先渲染后面的浮层
            if (overlaySpines != null) {
                overlaySpines.renderOverlay(2, renderer, batch);
            }

            renderer.draw(batch, currentData.skeleton);

            // 再渲染前面的浮层
            if (overlaySpines != null) {
                overlaySpines.renderOverlay(1, renderer, batch);
            }

            batch.end();
        } catch (Throwable e) {
            // Any Throwable, including errors from GL or the renderer, is logged, reported and
            // passed to onRenderError; the frame is abandoned. If the failure happened between
            // begin and end, batch.end is not reached.
            Logger2.error("AbsSpineAppAdapter", " gdx render error ", e);
            String tips = "AbsSpineAppAdapter gdx render error " + e.getMessage();
            Logger2.errorReporter.report(tips, e, null);
            onRenderError(e);
        }
    }
    /**
     * 添加动画监听器
     */
    protected void addListener(AnimationState.AnimationStateListener listener) {
        if (currentData != null && currentData.animationState != null) {
            currentData.animationState.addListener(listener);
        }
    }
    /**
     * Uses the last entry of the skeleton data's skin list, so it requires at least one skin.
     * setSlotsToSetupPose makes the new skin's attachments appear without waiting for the
     * animation to set them.
     */
    public void applyLastSkin() {
        if (currentData != null && currentData.skeleton != null) {
            Array<Skin> skins = currentData.skeleton.getData().getSkins();
            currentData.skeleton.setSkin(skins.get(skins.size - 1).getName());
            currentData.skeleton.setSlotsToSetupPose();
        }
    }
    public void setListener(@Nullable AdapterCallback listener) {
        this.listener = listener;
    }
    /**
     * Ignored while rotation is disabled, so the angle stays at the 0 that toggleRotating set.
     */
    public void setRotateAngle(float angle) {
        if (!rotateEnabled) {
            Logger2.info("AbsSpineAppAdapter", "setRotateAngle: not in rotating state");
            return;
        }

        rotateAngle = angle;
    }

    /**
     * 0 means normal and 1 means mirrored; other values are stored but do not change the scale.
     * Without a current skeleton, the value is not stored, yet overlays still receive it. render
     * recomputes the scale from rotation every frame, so the stored value is what lasts.
     */
    public void setRotation(int rotation) {
        if (currentData != null && currentData.skeleton != null) {
            this.rotation = rotation;
            float flipScale = fitMode.getScale(screenWidth, screenHeight, designWidth, designHeight);
            if (this.rotation == 0) {
                currentData.skeleton.setScale(flipScale, flipScale);
            } else if (this.rotation == 1) {
                currentData.skeleton.setScale(-flipScale, flipScale);
            }
        }
        if (overlaySpines != null) {
            // 更新 浮点精灵的镜像状态
            overlaySpines.setFlipMode(rotation);
        }
    }
    /**
     * 是否允许旋转, 允许手动控制还是匀速控制
     */
    public void toggleRotating(boolean isRotate, boolean isRotateAuto) {
        this.rotateEnabled = isRotate;
        this.rotateAuto = isRotateAuto;
        Logger2.debug("AbsSpineAppAdapter", "toggleRotating: " + isRotate + ", isAuto: " + isRotateAuto);
        // Resetting to 0 means rotation starts from no angle when it is turned back on.
        if (!this.rotateEnabled) {
            rotateAngle = 0;
        }
    }

    /**
     * Offsets are absolute, because the camera is re-centred before moving. The camera moves by
     * (-x, +y), so on screen the content shifts right by x and down by y. The values are kept so
     * resize can apply them again.
     */
    public void translate(float x, float y) {
        if (camera != null) {
            resetTranslate();

            this.translateX = x;
            this.translateY = y;

            camera.translate(-x, y);
            Logger2.debug("AbsSpineAppAdapter", "translate x,y " + translateX + "," + translateY + "; " +
                    "camera position: " + camera.position);
        }
    }
    // end translate



    // --- abstract methods --- //

    /**
     * callback: 渲染期间产生错误
     */
    protected abstract void onRenderError(Throwable e);
    /**
     * Called by playOnTrack just before each setAnimation on the new current state.
     */
    protected abstract void registerListener();
    /**
     * Called by create after loading, even when loading threw, so implementations must handle
     * empty or null data.
     */
    protected abstract void init();

    /**
     * Stores the sizes and paths only; nothing is loaded until libGDX calls create.
     */
    public AbsSpineAppAdapter(List<SpineResFilePath> list, Size screenSize, Size baseSize, E_SpineFitMode fitMode) {
        this.resPaths = list;
        this.screenHeight = screenSize.getHeight();
        this.screenWidth = screenSize.getWidth();
        this.fitMode = fitMode;
        this.designWidth = baseSize.getWidth();
        this.designHeight = baseSize.getHeight();
    }

    public interface AdapterCallback {

        /**
         * callback: 已加载动画数据
         * @param animationNames 动画名称列表
         * @param skins 当前动画的skins数据
         */
        void onAnimationsLoaded(@NonNull List<String> animationNames, @Nullable Array<Skin> skins);

        /**
         * Called just before a further file's data is added to a non-empty cache during an
         * on-demand lookup.
         */
        void resetView();
    }
}
