/*
 * Maps a numeric level to an output size in pixels, using the App's VIP, lite-mode and
 * large-screen flags and the VipChecker level. Levels 1 and 2 defer to getBaseSize, levels 3 to 9
 * step down through fixed sizes, and any other level keeps the 640 default.
 */
package com.velritia.collage.util.ui;

import com.velritia.collage.App;

import vip.VipChecker;

/**
 * Picks the output size from the requested level, the VIP level and the screen size.
 */
public class ScreenSizeHelper {

    /**
     * Only the branches for levels 3 to 9 read the two flags. For example, level 3 gives 1280 for
     * a non-VIP user on a large screen, 1080 for a non-VIP user on a small screen, and 960 for a
     * VIP user.
     */
    public static int getSizeForLevel(int level) {
        boolean isFreeUser = !App.isVipUser();
        boolean isLargeScreen = App.isLargeScreen();
        int size = 640;
        switch (level) {
            case 1:
            case 2:
                size = getBaseSize();
                break;
            case 3:
            case 4:
                size = isFreeUser ? (isLargeScreen ? 1280 : 1080) : 960;
                break;
            case 5:
            case 6:
            case 7:
                size = isFreeUser ? (isLargeScreen ? 1080 : 960) : 640;
                break;
            case 8:
            case 9:
                size = isFreeUser ? 500 : 400;
                break;
        }
        return size;
    }

    /**
     * Chooses one of three tables: lite or VIP first, then large screen, then the rest. Each table
     * is indexed by VIP level 2, then 1, then anything else. A non-VIP, non-lite user on a large
     * screen at VIP level 0 gets 1280.
     */
    public static int getBaseSize() {
        int vipLevel = VipChecker.getVipLevel(App.getInstance());
        if (App.isLiteMode() || App.isVipUser()) {
            switch (vipLevel) {
                case 2: return 1280;
                case 1: return 960;
                default: return 720;
            }
        } else if (App.isLargeScreen()) {
            switch (vipLevel) {
                case 2: return 2048;
                case 1: return 1660;
                default: return 1280;
            }
        } else {
            switch (vipLevel) {
                case 2: return 1660;
                case 1: return 1280;
                default: return 1080;
            }
        }
    }
}
