// pd.all.js: the pendant script in its plainest working form.
// The native side calls start(owner, roleId) after loading this file, onEvent(eventFlag, content) for
// every event, onSatelliteSubMenuClick(viewId, rgbaIndex), invokeNativeCallback(cbId, args) and
// invokeHandlerCallback(what). The script drives the pendant through the bridges JsViewApi, Native,
// MMKV, JsSpUtil, console and errorDispatcher.
// A role's resources are unpacked into its directory <external files>/<roleId> (RoleResManager); its
// pendant part lies in <roleId>/pendant/: pendant.json (the view config: spineWidth, spineHeight,
// defaultAnimation, tapAnimation, tapText, ...) and one folder per Spine skeleton whose name contains
// "spine" (its .atlas, .png and .json files). A tap shows the role's tapText, a long press the menu.
var pd = {
    owner: "",
    roleId: 0,
    cfg: null,
    started: false,
    events: [],
    nativeCallbacks: {},
    handlerCallbacks: {},
    // the long-press menu: home, dock to the edge, settings
    menu: { startAngle: 200, endAngle: 340, type: 0, offsetArray: [0, 0],
            actions: [{ type: 0, iconPath: "" }, { type: 1, iconPath: "" }, { type: 2, iconPath: "" }] }
};

function roleResDir(roleId) {
    return Native.getExternalFilesDirPath() + "/" + roleId + "/pendant";
}

function start(owner, roleId) {
    pd.owner = owner;
    pd.roleId = roleId;
    var dir = roleResDir(roleId);
    var cfgFile = dir + "/pendant.json";
    if (!Native.isFileExist(cfgFile) || !Native.checkPendantDir(dir, "spine")) {
        console.error("start: no pendant resources for role " + roleId + " in " + dir);
        errorDispatcher.dispatch(1, "pendant resources missing: " + dir);
        Native.onPendantUnrecoverableError();
        return;
    }
    var cfg = JSON.parse(Native.readText(cfgFile));
    cfg.spineResPath = dir;
    cfg.spineResName = cfg.spineResName || "spine";
    pd.cfg = cfg;
    MMKV.initialize("pd_" + roleId);
    JsViewApi.initPendantView(JSON.stringify(cfg));
    JsViewApi.afterInitFinishAction();
    pd.started = true;
    console.info("start: pendant of role " + roleId + " (" + owner + ") started");
}

function onViewEvent(msg) {
    var cfg = pd.cfg || {};
    switch (msg.eventName) {
        case "click":
            if (!Native.getIsActivate()) {
                Native.setIsActivate(true);
            }
            if (cfg.tapAnimation && JsViewApi.checkAnimationExists(cfg.tapAnimation)) {
                JsViewApi.setCurrentAnimation(cfg.tapAnimation);
            }
            if (cfg.tapText) {
                JsViewApi.showBubble(JSON.stringify({ msg: cfg.tapText, duration: 3000, showId: 1 }), 1, "tap", "");
            }
            break;
        case "only_long_click":
            JsViewApi.showSatelliteMenu(JSON.stringify({ isShowMenu: true }), "pendant", JSON.stringify(pd.menu));
            break;
        case "drag_start":
            JsViewApi.closeBubble(-1);
            break;
    }
}

function onEvent(eventFlag, content) {
    pd.events.push(eventFlag);
    if (pd.events.length > 50) {
        pd.events.shift();
    }
    if (eventFlag === "pendant_view_event" && content) {
        onViewEvent(JSON.parse(content));
    } else if (eventFlag === "PENDANT_SET_VISIBLE") {
        JsViewApi.changePendantVisible(content === "true");
    }
}

function onSatelliteSubMenuClick(viewId, rgbaIndex) {
    console.log("onSatelliteSubMenuClick " + viewId + "," + rgbaIndex);
    JsViewApi.closeBubble(-1);
}

function invokeNativeCallback(cbId, args) {
    var cb = pd.nativeCallbacks[cbId];
    if (cb) {
        delete pd.nativeCallbacks[cbId];
        cb.apply(null, args || []);
    }
}

function invokeHandlerCallback(what) {
    var cb = pd.handlerCallbacks[what];
    if (cb) {
        delete pd.handlerCallbacks[what];
        cb();
    }
}
