// Wallpaper script, plainest working form: the entry functions the Kotlin side calls
// (start, onEvent, invokeCallback, invokeTimerCallback, onVideoKeyUpdated, onVisibleChange,
// destroyScene), driving the scene through the global bridge object "Native".
// The chosen role's wallpaper lies where the app puts the role's downloads (RoleResManager.getRoleDirPath,
// <external files>/<roleId>) in its folder "wallpaper": wallpaper.png, the role's wallpaper image, and
// wallpaper.js, the role's scene script, run here with "role" (its hooks: start(isPreview),
// onEvent(eventId, json), destroy()) and "dir" (that folder); it drives the scene through Native too.
var Scene = {
    preview: false,
    visible: false,
    roleId: 0,
    dir: "",
    image: 0,
    imageShown: false,
    role: null,
    callbacks: {},
    nextCallback: 1,
    timers: {},
    events: []
};

// The chosen role, as the app keeps it (SpUtils.getRoleId reads the same entry).
function userRoleId() {
    try {
        return JSON.parse(Native.getSpString("userappinfo")).roleID | 0;
    } catch (e) {
        return 0;
    }
}

function roleDir(roleId) {
    return Native.getAppScopeStorageDir() + "/" + roleId + "/wallpaper";
}

function start(isPreview) {
    Scene.preview = !!isPreview;
    console.log("wp start, preview=" + Scene.preview);
    loadRole(userRoleId());
    Native.setSceneInited(true);
}

// Shows the role's wallpaper image and runs the role's script.
function loadRole(roleId) {
    clearRole();
    Scene.roleId = roleId;
    Scene.dir = roleDir(roleId);
    var image = Scene.dir + "/wallpaper.png";
    if (!Native.isFileExist(image)) {
        errorDispatcher.dispatch(1, "no wallpaper of role " + roleId + " in " + Scene.dir);
        return;
    }
    Scene.image = Native.createImageElement(image, 0, 0, 0, addCallback(function () { Scene.imageShown = true; }));
    var script = Scene.dir + "/wallpaper.js";
    if (Native.isFileExist(script)) {
        Scene.role = {};
        new Function("role", "dir", Native.readFileContent(script))(Scene.role, Scene.dir);
        if (Scene.role.start) Scene.role.start(Scene.preview);
    }
    Native.setSceneEmpty(false);
}

function clearRole() {
    if (Scene.role && Scene.role.destroy) Scene.role.destroy();
    Scene.role = null;
    if (Scene.image) {
        Native.elementDestroy(Scene.image);
        Scene.image = 0;
        Scene.imageShown = false;
    }
}

function onEvent(eventId, json) {
    console.log("wp onEvent " + eventId + " " + json);
    Scene.events.push(eventId + " " + json);
    if (Scene.events.length > 50) {
        Scene.events.shift();
    }
    if (eventId === "wallpaperChangeRole") {
        loadRole(parseInt(json, 10));
    } else if (eventId === "SYSTEM_EVENT" && !Scene.image && JSON.parse(json).phoneEventType === 1) {
        loadRole(Scene.roleId); // screen on after destroyScene (screen off): the scene again
    } else if (Scene.role && Scene.role.onEvent) {
        Scene.role.onEvent(eventId, json);
    }
}

function addCallback(fn) {
    var id = "cb" + Scene.nextCallback++;
    Scene.callbacks[id] = fn;
    return id;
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
    clearRole();
    Native.setSceneEmpty(true);
}
