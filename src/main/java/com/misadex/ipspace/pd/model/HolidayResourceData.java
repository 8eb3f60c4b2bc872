/*
 * Turns a JSON list of resource configs stored in a public temporary file into pendant directory
 * paths. getPublicConfigResource reads and parses the file, keeping only entries whose time window
 * contains the current time, and only when DesktopState.mode is nonzero. getResourcePaths appends
 * each kept entry's resource name and "/pendant" to the public temporary directory. A failure ends
 * up as a logged warning and an empty or partial list, never an exception to the caller.
 */
package com.misadex.ipspace.pd.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.wx.desktop.api.bathmos.model.ResourceConfig;
import com.wx.desktop.common.bean.PublicTemporary;

import desktop.state.DesktopState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.io.FilesKt;

import logging.Logger3;

public final class HolidayResourceData {
    public HolidayResourceData(){

    }

    /**
     * Returns an empty list when the file is missing or empty, the parse yields null or no
     * entries, the mode is 0, or no entry is active now. Read and Gson parse errors propagate to
     * the caller.
     */
    private final List<ResourceConfig> getPublicConfigResource() throws IOException {
        List list = new ArrayList();
        String publicTemporaryFilePath = PublicTemporary.Companion.getPublicTemporaryFilePath();
        File publicTemporaryFile = new File(publicTemporaryFilePath);
        if (publicTemporaryFile.exists()) {
            String readText = FilesKt.readText(new File(publicTemporaryFilePath), kotlin.text.Charsets.UTF_8);
            boolean isEmpty = readText.length() == 0;
            if (isEmpty) {
                return list;
            } else {
                Logger3.Logger2.i("HolidayResourceData ", "getPublicConfigResource readText:" + readText);

                List<ResourceConfig> configList = (new Gson()).fromJson(readText, (new ResourceConfigListType().getType()));

                if (configList != null && !configList.isEmpty()) {
                    List tempList = new ArrayList();
                    if (DesktopState.mode != 0) {

                        for (ResourceConfig config : configList) {
                            if (config == null) {
                                continue;
                            } else {

                                long startTime = config.getStartTime();
                                long endTime = config.getDeadline();

                                long now = System.currentTimeMillis();
                                // Both ends are inclusive: with startTime 1000 and deadline 2000,
                                // now = 2000 keeps the config and now = 2001 drops it.
                                boolean inTime = (now >= startTime) && (now <= endTime);

                                if (inTime) {
                                    tempList.add(config);
                                } else {
                                    Logger3.Logger2.i("HolidayResourceData ", "getPublicConfigResource not in time, " + config.getResourceId());
                                }

                            }
                        }

                        if (!tempList.isEmpty()) {
                            Logger3.Logger2.i("HolidayResourceData ", "getPublicConfigResource tempList size:" + tempList.size());
                            list.clear();
                            list.addAll(tempList);
                            return list;
                        }
                    }
                }
            }
        }
        return list;
    }

    public final List<String> getResourcePaths() {
        List resList = new ArrayList();
        List resourceList;

        try {
            String publicTemporaryDirPath = PublicTemporary.Companion.getPublicTemporaryDirPath();
            boolean isEmpty = TextUtils.isEmpty(publicTemporaryDirPath);
            // Checked first, so a missing directory path returns before the config file is read at
            // all.
            if (isEmpty) {
                Logger3.Logger2.w("HolidayResourceData ", "getCommonResourceList publicTemporaryDirPath is null");
                return resList;
            }
            resourceList = getPublicConfigResource();
            Iterator res = resourceList.iterator();

            while (res.hasNext()) {
                ResourceConfig config = (ResourceConfig) res.next();
                // For directory "/data/tmp" and resource name "spring" this yields
                // "/data/tmp/spring/pendant"; the first separator is platform-dependent, while the
                // one before pendant is a literal '/'.
                String path = publicTemporaryDirPath + File.separator + config.getResourceName() + "/pendant";
                resList.add(path);
            }
        } catch (Throwable e) {
            Logger3.Logger2.w("HolidayResourceData ", "getCommonResourceList: ", e);
        }

        return resList;
    }
}
