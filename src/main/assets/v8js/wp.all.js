// Wallpaper script, plainest working form: the entry functions the Kotlin side calls
// (start, onEvent, invokeCallback, invokeTimerCallback, onVideoKeyUpdated, onVisibleChange,
// destroyScene), driving the scene through the global bridge object "Native".
var Scene = {
    preview: false,
    visible: false,
    background: 0,
    callbacks: {},
    timers: {},
    events: []
};

function start(isPreview) {
    Scene.preview = !!isPreview;
    console.log("wp start, preview=" + Scene.preview);
    // A dark full-screen background (size 0: the scene's design size), below every other element.
    Scene.background = Native.createRectElement(16, 16, 24, 255, 0, 0, -1, 0, 0);
    Native.setSceneEmpty(false);
    Native.setSceneInited(true);
}

function onEvent(eventId, json) {
    console.log("wp onEvent " + eventId + " " + json);
    Scene.events.push(eventId + " " + json);
    if (Scene.events.length > 50) {
        Scene.events.shift();
    }
}

// Native answers a request made with a callback id; the callback runs once.
function invokeCallback(cbId, args) {
    var cb = Scene.callbacks[cbId];
    if (cb) {
        delete Scene.callbacks[cbId];
        cb.apply(null, args || []);
    }
}

function setTimer(delayMs, loop, fn) {
    var id = Native.generateTimerId();
    Scene.timers[id] = { loop: loop, fn: fn };
    Native.addTimer(id, delayMs, loop);
    return id;
}

function invokeTimerCallback(timerId, args) {
    var timer = Scene.timers[timerId];
    if (!timer) return;
    if (!timer.loop) delete Scene.timers[timerId];
    timer.fn.apply(null, args || []);
}

// keyAndIv is "secKey,iv", as the server gives it; the video elements decrypt with it.
function onVideoKeyUpdated(roleId, keyAndIv) {
    var parts = String(keyAndIv).split(",");
    if (parts.length === 2) {
        Native.saveVideoInfo(roleId, keyAndIv);
        Native.setManagerVideoInfo(parts[0], parts[1]);
    } else {
        errorDispatcher.dispatch(1, "bad video key for role " + roleId);
    }
}

function onVisibleChange(visible) {
    Scene.visible = !!visible;
    if (Scene.visible) {
        Native.onResume();
    } else {
        Native.onPause();
    }
}

function destroyScene() {
    Native.clearTimers();
    Scene.timers = {};
    if (Scene.background) {
        Native.elementDestroy(Scene.background);
        Scene.background = 0;
    }
    Native.setSceneEmpty(true);
}
