// Web library the H5 home loads from web/lib3.js (served by AssetsLoader): calls into the native
// bridge object "jsHelper" and lets the page register the callbacks that native code calls by name.
(function (w) {
  var lib = {
    call: function (method) {
      var helper = w.jsHelper;
      if (!helper || typeof helper[method] !== 'function') return undefined;
      return helper[method].apply(helper, Array.prototype.slice.call(arguments, 1));
    },
    on: function (name, fn) {
      w[name] = fn;
    }
  };
  w.lib3 = lib;
})(window);
