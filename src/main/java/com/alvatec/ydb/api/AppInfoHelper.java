/*
 * Reports facts about the running app and device through one shared instance: the package version
 * name, an ordering of dotted version strings, and which vendor ROM is installed. ROM detection
 * reads the system build.prop through the private BuildProp class on every call. isHmsDevice and
 * isMiui only compare that result, so each of them repeats the file read. setEnabled is separate:
 * it flips the global xUtils log switches for every level at once.
 */
package com.alvatec.ydb.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Get device and application information
 */
public class AppInfoHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final AppInfoHelper INSTANCE = new AppInfoHelper();

    public static AppInfoHelper getInstance() {
        return INSTANCE;
    }

    private AppInfoHelper() {
    }

    public void setEnabled(boolean enabled) {
        // These are static LogUtils flags, so the switch affects all logging through LogUtils in
        // the process, not only this class.
        LogUtils.allowD = enabled;
        LogUtils.allowE = enabled;
        LogUtils.allowI = enabled;
        LogUtils.allowV = enabled;
        LogUtils.allowW = enabled;
        LogUtils.allowWtf = enabled;
    }

    /**
     * Get application version name
     * If failed to get it, it returns null
     */
    public String getVersionName(Context context) {
        // A failed lookup of the app's own package name is turned into null, so callers must
        // null-check the result.
        try {
            // Get application version name
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Return application version name
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            // return null
            return null;
        }
    }

    /**
     * Compare two dotted version names part by part, numeric parts as numbers ("1.10" is after
     * "1.9") and others as case-insensitive text; a missing part counts as 0.
     * It returns a negative number, zero or a positive number as version1 is older, the same or newer
     */
    public int compareVersion(String version1, String version2) {
        // Splits on a literal dot, so "1.10" gives ["1","10"]; an empty string yields one empty
        // part, which is then compared as text.
        String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // The shorter version is padded with "0", so comparing "1.0" with "1" compares "0"
            // with "0" and returns 0.
            String part1 = i < parts1.length ? parts1[i] : "0", part2 = i < parts2.length ? parts2[i] : "0";
            // Parts are compared as longs only when both are all digits, so "10" against "9" is
            // positive and "1.10" is newer than "1.9". Otherwise text order decides, so "2a"
            // against "2" is positive because a longer string sorts after its own prefix.
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? Long.compare(Long.parseLong(part1), Long.parseLong(part2)) : part1.compareToIgnoreCase(part2);
            // The first differing part decides the result; later parts are never examined.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Judge if it runs on emui system
     */
    public boolean isHmsDevice() {
        boolean result = false;
        // Each call reads build.prop again through getRomType.
        if (RomType.EMUI == getRomType()) {
            result = true;
        }
        return result;
    }

    /**
     * Judge if it runs on miui system
     */
    public boolean isMiui() {
        boolean result = false;
        if (RomType.MIUI == getRomType()) {
            result = true;
        }
        return result;
    }

    public enum RomType {
        /**
         * miui system
         */
        MIUI,
        /**
         * flyme system
         */
        FLYME,
        /**
         * emui system
         */
        EMUI,
        /**
         * other system
         */
        OTHER
    }

    /**
     * Get rom system type
     * Reads build.prop from the system root directory; `OTHER` is returned if it cannot be read or no known key is found.
     */
    public RomType getRomType() {
        // Kept when the file can't be read or none of the checks below match.
        RomType romType = RomType.OTHER;
        try {
            BuildProp buildProp = BuildProp.load();
            // Order matters: EMUI keys are tested first, then MIUI, then Flyme, so a file holding
            // keys of several vendors is classed by the earliest match.
            if (buildProp.has("ro.build.version.emui") || buildProp.has("ro.build.hw_emui_api_level") || buildProp.has("ro.confg.hw_systemversion")) {
                romType = RomType.EMUI;
            } else if (buildProp.has("ro.miui.ui.version.code") || buildProp.has("ro.miui.ui.version.name") || buildProp.has("ro.miui.internal.storage")) {
                romType = RomType.MIUI;
            } else if (buildProp.has("persist.sys.use.flyme.icon") || buildProp.has("ro.meizu.setupwizard.flyme") || buildProp.has("ro.flyme.published")) {
                romType = RomType.FLYME;
            } else if (buildProp.has("ro.build.display.id")) {
                String displayId = buildProp.get("ro.build.display.id");
                if (!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")) {
                    romType = RomType.FLYME;
                }
            }
        } catch (IOException e) {
            // The error is only printed, and callers see OTHER, the same as for an unknown ROM.
            e.printStackTrace();
        }
        return romType;
    }

    /**
     * Holds one snapshot of build.prop loaded at construction; the constructor throws IOException
     * if the file can't be opened or parsed.
     */
    private static final class BuildProp {
        private final Properties properties;

        private BuildProp() throws IOException {
            properties = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }

        public boolean has(Object key) {
            // True when the key exists at all, even if its value is empty.
            return properties.containsKey(key);
        }

        public String get(String key) {
            return properties.getProperty(key);
        }

        public static BuildProp load() throws IOException {
            // Each call builds a new instance and reads the file again; nothing is cached.
            return new BuildProp();
        }
    }
}
