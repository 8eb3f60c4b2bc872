// Stand-in for the carrier one-tap login SDK (com.rich.oauth, RichAuth): no registry serves it.
package com.rich.oauth.core;

import android.view.View;

/** The look of the carrier auth page. The stand-in uses the content view, the one-tap button and the privacy box. */
public class UIConfigBuild {
    final int themeId;
    final View contentView;
    final String loginBtnText;
    final int loginBtnTextSize;
    final int loginBtnTextColor;
    final int loginBtnBg;
    final int loginBtnWidth;
    final int loginBtnHeight;
    final int loginBtnOffsetYB;
    final boolean protocolSelected;
    final int unCheckWay;
    final String privacyText;

    UIConfigBuild(Builder b) {
        themeId = b.themeId;
        contentView = b.contentView;
        loginBtnText = b.loginBtnText;
        loginBtnTextSize = b.loginBtnTextSize;
        loginBtnTextColor = b.loginBtnTextColor;
        loginBtnBg = b.loginBtnBg;
        loginBtnWidth = b.loginBtnWidth;
        loginBtnHeight = b.loginBtnHeight;
        loginBtnOffsetYB = b.loginBtnOffsetYB;
        protocolSelected = b.protocolSelected;
        unCheckWay = b.unCheckWay;
        privacyText = b.privacyText;
    }

    public static class Builder {
        int themeId;
        View contentView;
        String loginBtnText = "";
        int loginBtnTextSize = 15;
        int loginBtnTextColor = 0xFFFFFFFF;
        int loginBtnBg;
        int loginBtnWidth = 220;
        int loginBtnHeight = 44;
        int loginBtnOffsetYB;
        boolean protocolSelected;
        int unCheckWay;
        String privacyText = "";

        public Builder setAuthPageWindowThemeId(int id) { themeId = id; return this; }
        public Builder setAuthContentView(View view) { contentView = view; return this; }
        public Builder setLoginBtnText(String text) { loginBtnText = text; return this; }
        public Builder setLoginBtnTextSize(int size) { loginBtnTextSize = size; return this; }
        public Builder setLoginBtnTextColor(int color) { loginBtnTextColor = color; return this; }
        public Builder setLoginBtnBg(int resId) { loginBtnBg = resId; return this; }
        public Builder setLoginBtnWidth(int dp) { loginBtnWidth = dp; return this; }
        public Builder setLoginBtnHight(int dp) { loginBtnHeight = dp; return this; }
        public Builder setLogBtnOffsetY_B(int dp) { loginBtnOffsetYB = dp; return this; }
        public Builder setProtocolSelected(boolean selected) { protocolSelected = selected; return this; }
        public Builder setUnCheckWay(int way) { unCheckWay = way; return this; }
        public Builder setPrivacyContentText(String text) { privacyText = text; return this; }
        // Looks that the stand-in page does not draw.
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(int size, boolean bold) { return this; }
        public Builder setNumFieldOffsetY_B(int dp) { return this; }
        public Builder setStatusBar(int color, boolean lightText) { return this; }
        public Builder setFitsSystemWindows(boolean fits) { return this; }
        public Builder setLoginBtnTextBold(boolean bold) { return this; }
        public Builder setLogBtnMarginLeft(int dp) { return this; }
        public Builder setLogBtnMarginRight(int dp) { return this; }
        public Builder setProtocol(String name, String url) { return this; }
        public Builder setSecondProtocol(String name, String url) { return this; }
        public Builder setPrivacyBookSymbol(boolean symbol) { return this; }
        public Builder setPrivacyColor(int linkColor, int textColor) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setPrivacyOffsetY_B(int dp) { return this; }
        public Builder setPrivacyMarginLeft(int dp) { return this; }
        public Builder setPrivacyMarginRight(int dp) { return this; }
        public Builder setIsGravityCenter(boolean center) { return this; }
        public Builder setCheckBoxLocation(int location) { return this; }
        public Builder setCheckBoxImageWidth(int dp) { return this; }
        public Builder setCheckBoxImageheight(int dp) { return this; }
        public Builder setPrivacyNavReturnBackClauseLayoutResID(int layoutId) { return this; }
        public Builder setAppLanguageType(int type) { return this; }

        public UIConfigBuild build() { return new UIConfigBuild(this); }
    }
}
