/*
 * Gson-mapped configuration response split into an app section and a web section, each built from
 * nested classes with public fields and no logic. The web section groups page loading with
 * background images, a domain and package allow entry, and ad screen settings with per-function
 * limits.
 */
package com.wx.desktop.core.httpapi.model.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RespConfig {
    public RespConfig.AppConfig appConfig;
    public RespConfig.WebConfig webConfig;

    public static class AppConfig{
        /**
         * A Boolean object, so a missing key stays null instead of reading as false.
         */
        public Boolean isWhiteDevice;
        public AppMonitor appMonitor;

        public AppConfig() {
        }
        /**
         * The initial values true and false survive a missing key because Gson uses the declared
         * no-argument constructor, which runs the field initializers.
         */
        @SerializedName("is_allow_theme")
        public boolean isAllowTheme = true;
        @SerializedName("is_color_engine")
        public boolean isColorEngine = false;
    }

    public static class AppMonitor {
        public float rate;

        public AppMonitor(){}
    }


    public static class WebConfig {
        public WebLoadConfig load;
        public RespConfig.WebWhiteConfig white;
        public RespConfig.AdScreenConfig adScreen;

        public WebConfig() {
        }
    }
    public static class WebWhiteConfig {
        public String domain;
        public String pkg;

        public WebWhiteConfig() {
        }
    }


    public static class WebLoadConfig{
        public String webUrl;
        public String protoVersion;
        public String dyaImg;
        public String nightImg;
        public String dyaTime;
        public String nightTime;
        public List<WebBackImg> webBackImg;

        public WebLoadConfig(){

        }

        /**
         * webBackImg is not included in the printed text.
         */
        @NonNull
        @Override
        public String toString() {
            return "WebLoadConfig{" +
                    "webUrl='" + webUrl + '\'' +
                    ", protoVersion='" + protoVersion + '\'' +
                    ", dyaImg='" + dyaImg + '\'' +
                    ", nightImg='" + nightImg + '\'' +
                    ", dyaTime='" + dyaTime + '\'' +
                    ", nightTime='" + nightTime + '\'' +
                    '}';
        }

        public static class WebBackImg {
            public String startTime;
            public String endTime;
            public String dayImg;
            public String nightImg;
        }
    }

    /**
     * With no initializers, absent keys leave the counts at 0 and open at false.
     */
    public static class AdTypeConfig{
        public int funcType;
        public int dayLimit;
        public int cdTime;
        public boolean open;

    }

    public static class AdScreenConfig{
        public int cdTime;
        /**
         * Both lists stay null when the key is missing, so readers must check before use.
         */
        @Nullable
        public List<String> white;
        @Nullable
        public List<AdTypeConfig> funcs;
        public boolean open;
    }

}
