/*
 * Single-method predicate that accepts or rejects by integer id.
 */
package com.wx.desktop.renderdesignconfig.scene;

public interface SceneFilter {

    boolean accept(int id);
}
