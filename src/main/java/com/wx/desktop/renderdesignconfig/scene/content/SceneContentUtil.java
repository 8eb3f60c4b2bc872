/*
 * Final class with no fields or methods, so it adds no behaviour.
 */
package com.wx.desktop.renderdesignconfig.scene.content;

public final class SceneContentUtil {
}
