/*
 * Holds nothing but a private log tag for a desktop dialog controller.
 */
package com.wx.desktop.common.dialog;

public final class DesktopDialogControllerKt {
  private static final String TAG = "trial:DeskDlgController";
}
