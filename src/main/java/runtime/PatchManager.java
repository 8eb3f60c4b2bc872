package runtime;

import common.ModuleApi;

/**
 * The hotfix patch checker a build may register under the route "/tinker/patch_manager"; the wallpaper
 * service asks it to check for a patch each time the wallpaper comes into view. Null when no hotfix
 * module is registered.
 */
public interface PatchManager extends ModuleApi {
    void checkPatch();
}
