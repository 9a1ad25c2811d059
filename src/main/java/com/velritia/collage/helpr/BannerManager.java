package com.velritia.collage.helpr;

import com.velritia.collage.model.BannerModel;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Keeps the banners from the remote "json_banner_editor" config that pass the version check.
 */
public class BannerManager {

    private static BannerManager instance;

    private List<BannerModel> banners = new ArrayList<>();

    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    public BannerManager() {

    }

    /**
     * Returns the live list, which parseBanners clears and refills.
     */
    public List<BannerModel> getBanners() {
        return banners;
    }

    /**
     * The list is cleared before parsing, so text that fails to parse leaves it empty. Items with
     * an unsupported version code are dropped.
     */
    public void parseBanners(String jsonString) {

        try {
            LogUtil.log("jsonString = " + jsonString);
            banners.clear();
            List<BannerModel> items = BaseJson.get().toList(jsonString, BannerModel.class);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BannerModel item = items.get(i);
                    if (DensityUtil.isVersionSupported(item.getVersionCode())) {
                        banners.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs only for a successful result and receives the live list. Its exceptions
     * are caught here. The mapper always returns null.
     */
    public void fetchBanners(final Function<List<BannerModel>,Boolean> callback) {
        String key = "json_banner_editor";
        ConfigManager.getInstance().requestConfig(key, new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult configResult) throws Exception {
                if (configResult.success) {
                    BannerManager.getInstance().parseBanners(configResult.data);
                    try {
                        if (callback != null) {
                            callback.apply(BannerManager.this.banners);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

}
