/*
 * Static helpers for the floating pendant. They check that pendant resource directories hold full
 * sets of animation files and collect those files' paths. They also turn HTML bubble text into
 * spans with locally loaded images and a clickable colored link, size the bubble frame from the
 * message length, and test time windows and tip cooldowns. The home button and the link click both
 * build a JSON referer string. With the keyguard locked it is sent through a deep-link view intent
 * in launchTransActivity; otherwise launchApp hands it to AppContainer.openPage.
 */
package app.pendant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.misadex.ipspace.pd.controller.PendantController;
import com.misadex.ipspace.pd.model.UserPendantPref;
import com.misadex.ipspace.pd.view.SpineViewManager;
import com.misadex.ipspace.pd.view.widget.BaseDialogView;
import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.util.ContextUtil;

import app.datastore.SendEventHelper;
import app.util.DisplayUtil;
import app.util.NetworkUtil;

import desktop.api.DesktopApiAdapter;
import desktop.state.DesktopState;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger3;
import container.AppContainer;

public class PendantUtil {

    private static final String TAG = "PendentUtil";

    /**
     * Returns an image getter for Html.fromHtml that resolves each img source as a path relative
     * to resRootPath and decodes that file into a drawable. An empty source or a missing file
     * gives null, and so does any exception while opening or decoding. The context argument is not
     * used by the lambda.
     */
    public static Html.ImageGetter buildImageGetter(Context context, String resRootPath) {
        return source -> {
            Logger3.Logger2.d(TAG, "buildImageGetter getDrawable " + source);
            Drawable drawable = null;
            if (!TextUtils.isEmpty(source)) {
                File file = new File(resRootPath, source);
                Logger3.Logger2.d(TAG, "buildImageGetter getDrawable file path " + file.getAbsolutePath());

                if (file.exists() && !TextUtils.isEmpty(source)) {
                    // Try-with-resources closes the stream once decoding ends, on success and on
                    // failure alike.
                    try (FileInputStream fis = new FileInputStream(file.getAbsoluteFile())) {
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        drawable = new BitmapDrawable(bitmap);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            if (drawable != null) {
                // Every image gets fixed 48 by 48 bounds, whatever the size of its bitmap.
                drawable.setBounds(0, 0, 48, 48);
            }
            return drawable;
        };
    }

    /**
     * Sets the stored heartbeat info and account info to empty strings, so values from the
     * previous role are not carried over.
     */
    public static void resetRoleData() {
        Logger3.Logger2.i(TAG, "   changRoleInitData ");
        SpUtils.setHeatBeatInfo("");
        SpUtils.setAccountInfo("");
    }

    /**
     * Reads the stored tips value as a millisecond timestamp and allows a tip only when it lies
     * more than 4 hours (14,400,000 ms) from now, in either direction. A value stored 3 hours ago
     * gives 10,800,000 and returns false. A value stored 5 hours ago gives 18,000,000 and returns
     * true. The minutes computed in the false branch are only logged.
     */
    public static boolean checkCanShowTip(UserPendantPref userPendantPref) {
        long saveTipsCountTime = userPendantPref.getTipsCount();
        long currentTime = System.currentTimeMillis() - saveTipsCountTime;
        long timestamp = Math.abs(currentTime);
        if (Math.abs(currentTime) > (4 * 60 * 60 * 1000)) { // 4 hours in ms
            Logger3.Logger2.i(TAG, "checkCanShowTip   true");
            return true;
        } else {
            long dif = timestamp / 1000 / 60;
            long def = Math.abs(dif);
            Logger3.Logger2.i(TAG, "checkCanShowTip   false def : " + def);
            return false;
        }
    }


    /**
     * 判断当前时间是否在 startHour到endHour之间
     *
     * @param startHour 时间区间开始小时
     * @param endHour   时间区间结束小时
     * @return 如果在区间则返回true，否则返回false
     */
    public static boolean checkInTimeScope(int startHour, int startMinute, int endHour, int endMinute) {
        // Both ends are inclusive, compared in minutes of the day. Whether the window crosses
        // midnight is decided from the minutes of the day as well.
        Calendar calendarCur = Calendar.getInstance();
        // 获取当前小时
        int curHour = calendarCur.get(Calendar.HOUR_OF_DAY);
        // 获取当前分钟
        int curMinute = calendarCur.get(Calendar.MINUTE);

        // With 21:30 to 8:00, start is 1290 and end is 480. Because end is not greater, the
        // midnight branch runs: 23:00 (1380) and 7:59 (479) pass, and 12:00 (720) fails.
        int startTotalMinute = startHour * 60 + startMinute;
        int endTotalMinute = endHour * 60 + endMinute;
        int curTotalMinute = curHour * 60 + curMinute;

        // When start equals end the midnight branch runs and every minute passes, since each
        // minute is either at least or at most that same value.
        boolean result;
        // 无跨夜 如：[9,21]
        if (endTotalMinute > startTotalMinute) {
            result = curTotalMinute >= startTotalMinute && curTotalMinute <= endTotalMinute;
        } else {
            // 跨夜 如：[21,9]
            result = curTotalMinute >= startTotalMinute || curTotalMinute <= endTotalMinute;
        }
        Logger3.Logger2.i("checkInTimeScope", "当前时间 ： " + curHour + ":" + curMinute + ", 在 时间区间 ： " + startHour + ":" + startMinute + " -- " + endHour + ":" + endMinute + " ,result " + result);
        return result;
    }

    /**
     * Passes when the subdirectories whose names contain resPath together hold three matching
     * files each. Totals are compared, not each directory. A missing pendantPath or empty resPath
     * fails, and so does a pendantPath with no matching subdirectory.
     */
    public static boolean checkPendantDir(String pendantPath, String resPath) {
        if (TextUtils.isEmpty(resPath)) {
            Logger3.Logger2.e(TAG, "checkPendantDir resPath 为空，不允许创建挂件");
            return false;
        }
        // Removes every "01" before matching. For example "role01" becomes "role", which then
        // matches both "role01" and "role02". A resPath that is only "01" becomes empty and
        // matches every entry.
        resPath = resPath.replace("01", "");
        String subFileName;
        int totalFileCount = 0;
        int dirCount = 0;
        File f = new File(pendantPath);
        if (!f.exists()) {
            Logger3.Logger2.e(TAG, "file does not exist please check");
            return false;
        }
        // A null listing leaves both counts at 0, which then fails the final check.
        File[] fileList = f.listFiles();
        if (fileList != null) {
            for (File subFile : fileList) {
                subFileName = subFile.getName();
                // A matching entry that is a plain file lists as null. It still raises dirCount
                // but adds no files, so the totals come out short unless other directories hold
                // extra files.
                if (subFileName.contains(resPath)) {
                    dirCount += 1;
                    Logger3.Logger2.i(TAG, "checkPendantDir subFile : " + subFile.getName());
                    // 每个资源目录应包含 .json、.png、.atlas 文件
                    File[] subFilesList = subFile.listFiles();
                    if (subFilesList != null) {
                        totalFileCount = countResourceFiles(totalFileCount, subFilesList);
                    } else {
                        Logger3.Logger2.w(TAG, "checkPendantDir: subFile files is null:" + subFile);
                    }
                }
            }
        } else {
            Logger3.Logger2.e(TAG, "checkPendantDir: getPendantPath list files is null");
        }
        return checkFileCountMatch(totalFileCount, dirCount);
    }

    /**
     * Adds one to the running total for each of ".atlas", ".json" and ".png" that a name contains.
     * A name holding two of them counts twice, and "a.png.bak" counts too. For example [x.atlas,
     * x.json, x.png, readme.txt] adds 3.
     */
    private static int countResourceFiles(int totalFileCount, File[] subFilesList) {
        for (File file : subFilesList) {
            if (file.getName().contains(".atlas")) {
                totalFileCount += 1;
            }
            if (file.getName().contains(".json")) {
                totalFileCount += 1;
            }
            if (file.getName().contains(".png")) {
                totalFileCount += 1;
            }
        }
        return totalFileCount;
    }

    /**
     * Passes only when at least one directory matched and the total is exactly three per
     * directory, so two directories need exactly 6. One directory with 4 files and another with 2
     * still pass together.
     */
    private static boolean checkFileCountMatch(int totalFileCount, int dirCount) {
        int result = dirCount * 3;
        String checkResult = "应包含文件类型个数：" + result +
                ", 实际检查到相应类型文件个数 ：" + totalFileCount + ", 文件个数是否相等 ：" + (totalFileCount == result);

        Logger3.Logger2.i(TAG, "checkPendantDir " + checkResult);
        if (dirCount > 0 && totalFileCount == result) {
            Logger3.Logger2.i(TAG, "checkPendantDir 检查包含文件类型及个数符合，允许创建挂件");
            return true;
        } else {
            Logger3.Logger2.e(TAG, "checkPendantDir, 检查包含文件类型及个数不符，退出检查，取消创建挂件");
            return false;
        }
    }

    /**
     * Parses the HTML with the file-backed image getter and copies the result into a mutable
     * builder. It then hands the image spans to CenteredImageSpan.centerImageSpans with a
     * predicate that tests whether each span's file exists under resRootPath. Returns the builder.
     */
    public static SpannableStringBuilder fromHtmlWithImages(Context context, String htmlSpannedText, String resRootPath) {
        Spanned spanned = Html.fromHtml(htmlSpannedText, buildImageGetter(context, resRootPath), null);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        // 查找所有的 ImageSpan
        CenteredImageSpan.centerImageSpans(ssb, imageSpan -> hasSpanImageFile(resRootPath, imageSpan));
        return ssb;
    }

    private static Boolean hasSpanImageFile(String resRootPath, ImageSpan imageSpan) {
        String sourcePath = imageSpan.getSource();
        File dpFile = new File(resRootPath, sourcePath);
        return dpFile.exists();
    }

    /**
     * For each entry in pendantResPath whose name contains resPath, adds the map built by
     * getSpineViewResFilePath with an empty default name. An empty name is contained in every file
     * name, so each map's keys are ".atlas" and ".json". Unlike checkPendantDir, resPath keeps any
     * "01". A missing path or a non-directory gives an empty list.
     */
    public static List<Map<String, String>> getAllSpineResFilePath(String pendantResPath, String resPath) {
        List<Map<String, String>> pathList = new ArrayList<>(4);
        File f = new File(pendantResPath);
        if (f.exists() && f.isDirectory()) {
            File[] fileList = f.listFiles();
            String subFileName;
            if (fileList != null) {
                for (File subFile : fileList) {
                    subFileName = subFile.getName();
                    if (subFileName.contains(resPath)) {
                        Logger3.Logger2.i(TAG, "getAllSpineResFilePath add file : " + subFile.getAbsolutePath());
                        pathList.add(PendantUtil.getSpineViewResFilePath(subFile.getAbsolutePath(), ""));
                    }
                }

            }
        }
        Logger3.Logger2.i(TAG, "getAllSpineResFilePath pathList.size   : " + pathList.size());
        return pathList;
    }


    /**
     * Takes the seven characters after the first color=" as a #RRGGBB value. For example <font
     * color="#12ab34"> yields #12ab34. Empty input, or input with no color attribute, yields the
     * built-in default.
     */
    public static String getFrameColor(String htmlContent) {
        String defaultColor = "#ffa000";
        if (!TextUtils.isEmpty(htmlContent)) {
            // 查找 color= 的起始位置
            int start = htmlContent.indexOf("color=\"");
            // 检查是否找到
            if (start != -1) {
                // 调整起始位置，获取 #RRGGBB
                start += 7; // color=" 的长度为 7
                defaultColor = htmlContent.substring(start, start + 7); // #RRGGBB 的长度为 7
                return defaultColor;
            } else {
                return defaultColor;
            }
        }
        return defaultColor;
    }

    /**
     * Returns the text between the first { and the first }, so "a{b}c{d}" gives "b". Empty input,
     * or input missing either brace, gives null.
     */
    public static String getBracedContent(String input) {
        // 判断是否包含 { 和 }
        if (!TextUtils.isEmpty(input) && input.contains("{") && input.contains("}")) {
            int start = input.indexOf("{");
            int end = input.indexOf("}");
            return input.substring(start + 1, end); // 提取 {} 之间的内容
        }
        return null; // 如果没有找到 {}，则返回 null
    }

    /**
     * Measures only the part of msg before its first comma. HTML is first rendered into content,
     * which strips the tags and leaves that text shown in the view. Up to 9 characters returns
     * smallHeightPx and sets the view to largeHeightPx; longer text keeps dif and sets
     * mediumHeightPx. For example "hello, world" is measured as "hello", which has 5 characters. A
     * null msg returns dif and leaves the view as it was.
     */
    public static int setFrameHeight(TextView content, String msg, int dif, int smallHeightPx, int mediumHeightPx, int largeHeightPx) {
        if (null == msg) {
            return dif;
        }
        if (msg.contains(",")) {
            int truncatePos = msg.indexOf(",");
            msg = msg.substring(0, truncatePos);
        }
        Logger3.Logger2.i(TAG, "getFrameHeight msg: " + msg);
        // Markup is recognized only when the text has both a "<" and a closing "</", so text whose
        // only tag is self-closing is measured raw.
        if (msg.contains("<") && msg.contains("</")) {
            content.setText(Html.fromHtml(msg));
            msg = content.getText().toString();
            Logger3.Logger2.i(TAG, "getFrameHeight msg: " + msg + " ,msg.length() : " + msg.length());
        }
        if (msg.length() <= 9) {
            dif = smallHeightPx;
            content.setHeight(largeHeightPx);
        } else {
            content.setHeight(mediumHeightPx);
        }
        return dif;
    }

    /**
     * Cuts msg to its first size characters. Null, empty or already short strings are returned
     * unchanged.
     */
    public static String truncateMsg(String msg, int size) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.length() > size) {
                msg = msg.substring(0, size);
            }
        }
        return msg;
    }

    /**
     * When the display metrics height equals the given screen height, the bottom space is the
     * navigation bar height if that bar is shown, and 0 if it is not. When the two heights differ,
     * DisplayUtil.getBottomBarHeight supplies the value instead.
     */
    public static int getKeepBottomHeight(Context context, int mScreenHeight) {
        int result = 0;
        // 虚拟导航栏 切 沉浸式 处理
        if (DisplayUtil.getDisplayMetrics(context).heightPixels == mScreenHeight) {
            if (DisplayUtil.isNavigationBarShown(context)) {
                result = DisplayUtil.getNavigationBarHeight(context);
                Logger3.Logger2.i(TAG, "keepBottomSet1 mScreenHeight :" + mScreenHeight + ", barHeight=" + result);
            } else {
                Logger3.Logger2.i(TAG, "keepBottomSet2 mScreenHeight :" + mScreenHeight + ", barHeight=" + 0);
            }
        } else {
            result = DisplayUtil.getBottomBarHeight(context);
            Logger3.Logger2.i(TAG, "keepBottomSet3 mScreenHeight :" + mScreenHeight + ", barHeight=" + result);
        }
        return result;
    }

    /**
     * Maps defaultResName + ".atlas" and defaultResName + ".json" to the absolute path of a direct
     * entry whose name contains both that name and that extension. PNG files are not recorded.
     * When several entries match, the one later in listFiles order replaces the earlier, and File
     * leaves that order unspecified. A missing directory gives an empty map.
     */
    public static Map<String, String> getSpineViewResFilePath(String pendantPath, String defaultResName) {
        File f = new File(pendantPath);
        Map<String, String> pathList = new HashMap<>();
        if (f.exists()) {
            File[] fileList = f.listFiles();
            String subFileName;
            if (fileList != null) {
                for (File subFile : fileList) {
                    subFileName = subFile.getName();
                    if (subFileName.contains(".atlas") && subFileName.contains(defaultResName)) {
                        Logger3.Logger2.d(TAG, "getSpineViewResFilePath altas : " + subFile.getAbsolutePath());
                        pathList.put(defaultResName + ".atlas", subFile.getAbsolutePath());
                    }
                    if (subFileName.contains(".json") && subFileName.contains(defaultResName)) {
                        Logger3.Logger2.d(TAG, "getSpineViewResFilePath json : " + subFile.getAbsolutePath());
                        pathList.put(defaultResName + ".json", subFile.getAbsolutePath());
                    }
                }
            }
        }
        return pathList;
    }


    /**
     * Reports the jump to JS before anything else. While DesktopState.busy it posts a
     * "show_te_shu_qi_pao" event with data 5 and returns false without opening anything. Otherwise
     * it returns true, even when building or launching fails, because exceptions here are only
     * logged.
     */
    public static boolean gotoPendantHome(PendantController controller, Context context, SpineViewManager spineViewManager, int jumpType) {

        controller.sendEventToJs("record_pendant_action_event", "jump");

        if (DesktopState.busy) {
            EventActionBean bean = new EventActionBean();
            bean.eventFlag = "show_te_shu_qi_pao";
            bean.eventData = 5;
            SendEventHelper.sendEventBus(bean);
            return false;
        }

        String referer = "";
        try {
            DesktopApiAdapter desktopApi = DesktopApiAdapter.getInstance();
            IWallpaperApi wallpaperApi = IWallpaperApi.Companion.get();
            // onEnterApp is called when the desktop adapter exists or the wallpaper is running; in
            // any other case the jump still goes ahead.
            if (desktopApi != null || wallpaperApi.isRunning()) {
                spineViewManager.onEnterApp(" 挂件点击家园进入小窝 ");
            }
            JSONObject referObj = new JSONObject();

            // Under the keyguard the referer has no jumpType and gets enterId only if
            // setEnterIdByPkg sets one. When unlocked, enterId "2" and jumpType are added and the
            // page opens directly.
            if (NetworkUtil.isKeyguardLocked(ContextUtil.getContext())) {
                // 打开透明转场页面
                referObj.put("source", "pendant_home");
                referObj = setEnterIdByPkg(referObj);
                referer = referObj.toString();

                Logger3.Logger2.i(TAG, "gotoBathRomsCheck 从锁屏进入透明页面参数 : " + referer);
                launchTransActivity(context, referer);
            } else {
                referObj.put("enterId", "2");
                referObj.put("jumpType", jumpType);
                referObj.put("source", "pendant_home");
                referer = referObj.toString();

                Logger3.Logger2.i(TAG, "gotoBathRomsCheck 点击家园按钮进入小窝参数 : " + referer);
                launchApp(context, referer);
            }
        } catch (Exception e) {
            Logger3.Logger2.e(TAG, "gotoBathRomsCheck " + e);
        }
        return true;
    }

    /**
     * Passes the referer JSON string to AppContainer.openPage, with false and 0 as the remaining
     * arguments.
     */
    public static void launchApp(Context context, String referer) {
        Logger3.Logger2.i(TAG, "launchApp referer : " + referer);
        AppContainer.get().openPage(context, referer, false, 0);
    }


    public static void launchAppFromDp(Context context, String data) {
        Logger3.Logger2.i(TAG, "launchAppFromDp 处理气泡Dp跳转 dpLink : " + data);
        // The referer runs from just after "referer=" through the last "}". "x?referer={"a":1}"
        // gives {"a":1}. Braces nested inside it are kept.
        int refererStart = data.indexOf("referer=");
        int refererEnd = data.lastIndexOf("}");
        // Drops links that have no "referer=", or whose last } comes before the value starts,
        // since either case would give substring invalid bounds.
        if (refererStart < 0 || refererEnd < refererStart + 8) {
            Logger3.Logger2.w(TAG, "launchAppFromDp no referer in dpLink");
            return;
        }
        String referer = data.substring(refererStart + 8, refererEnd + 1);
        // Under the keyguard the referer must parse as JSON so that enterId can be adjusted; if
        // parsing fails it is logged and nothing launches. When unlocked, the raw substring is
        // passed on without parsing.
        if (NetworkUtil.isKeyguardLocked(ContextUtil.getContext())) {
            try {
                JSONObject jsonObject = new JSONObject(referer);
                jsonObject = setEnterIdByPkg(jsonObject);
                referer = jsonObject.toString();

                launchTransActivity(context, referer);
            } catch (JSONException e) {
                Logger3.Logger2.w(TAG, "launchAppFromDp e: " + e.getMessage());
            }

        } else {
            launchApp(context, referer);
        }
    }

    // 去掉字符串中所有的花括号{}
    public static String stripBraces(String str) {
        // 检查是否包含花括号
        if (!TextUtils.isEmpty(str) && str.contains("{") && str.contains("}")) {
            // Removes every brace, not only matched pairs, so "{a}{b" becomes "ab". A string
            // lacking either brace comes back as it is, so "{a" keeps its brace.
            return str.replace("{", "").replace("}", "");
        }
        return str;
    }

    /**
     * Blocks the calling thread on the adapter's default-component query. It sets enterId to "17"
     * only when that component's package equals one fixed package name. Every other outcome
     * returns the object unchanged: no adapter, a null component, a null app context, an empty
     * package or a failed put. The same object that was passed in is modified and returned.
     */
    public static JSONObject setEnterIdByPkg(JSONObject jsonObject) {
        DesktopApiAdapter api = DesktopApiAdapter.getInstance();
        if (api == null) {
            return jsonObject;
        }
        ComponentName defaultComponent = api.queryDefaultComponent().blockingGet();
        if (null == defaultComponent) {
            return jsonObject;
        }
        if (null == ContextUtil.getContext()) {
            return jsonObject;
        }
        String desktopPkg = defaultComponent.getPackageName();
        if (TextUtils.isEmpty(desktopPkg)) {
            return jsonObject;
        }
        if (TextUtils.equals("com.heytap.pictorial", desktopPkg)) {
            try {
                jsonObject.put("enterId", "17");
            } catch (JSONException e) {
                Logger3.Logger2.w(TAG, "setEnterIdByPkg e: " + e.getMessage());
                return jsonObject;
            }
        }
        return jsonObject;
    }

    /**
     * Marks only the first occurrence of dpContent in msg as clickable and colored. For example
     * msg "Tap here now" with dpContent "here" spans 4 to 8. A click first calls animateVisibility
     * on the dialog view, if there is one, and then launches dpLink through launchAppFromDp.
     * Nothing changes when dpContent or dpLink is empty or tvContent is null.
     */
    public static void setTextAndBg(TextView tvContent, String msg, String dpContent, String fontColor, String dpLink, BaseDialogView grandpaDialogView) {
        String dpContentTag = "dp 字符： " + dpContent + " ,字符颜色： " + fontColor;
        Logger3.Logger2.i(TAG, "setTextAndBg " + dpContentTag);
        Logger3.Logger2.i(TAG, "setTextAndBg dp dpLink ：" + dpLink);
        if (!TextUtils.isEmpty(dpContent) && null != tvContent) {
            if (TextUtils.isEmpty(dpLink)) {
                return;
            }
            // If dpContent is not in msg this is -1, and nothing is set.
            int startPosition = msg.indexOf(dpContent);
            if (startPosition < 0) {
                return;
            }
            int endPosition = startPosition + dpContent.length();
            // Without LinkMovementMethod the ClickableSpan would receive no taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance()); // 设置可点击
            SpannableString spannableString = new SpannableString(msg);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (null != grandpaDialogView) {
                        grandpaDialogView.animateVisibility(true, false);
                    }
                    launchAppFromDp(tvContent.getContext(), dpLink);
                }
            }, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件

            // fontColor must be in a form Color.parseColor accepts, such as the #RRGGBB that
            // getFrameColor returns.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 设置颜色
            tvContent.setText(spannableString);
        }
    }

    /**
     * Turns the referer into a deep link with AppContainer.buildDeepLink and starts an ACTION_VIEW
     * intent for it. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static void launchTransActivity(Context context, String sourceEntity) {
        Intent it = new Intent(Intent.ACTION_VIEW);

        String protocolTmp = AppContainer.get().buildDeepLink(sourceEntity);

        Logger3.Logger2.i(TAG, "showTransActivityToRequestDismissKeyguard 动态DP连接 : " + protocolTmp);

        Uri ut = Uri.parse(protocolTmp);
        it.setData(ut);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }


    /**
     * Logs the label as a warning, then reports it to the tracker with no extra data.
     */
    public static void trackError(String traceLabel) {
        Logger3.Logger2.w(TAG, "trackError:" + traceLabel);
        Logger3.Tracker.report(traceLabel, null);
    }
}
