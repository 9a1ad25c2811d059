package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.litetools.ad.model.AdConfigModel;
import com.velritia.collage.App;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PrefUtils;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collagemaker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Singleton holding ad unit ids and display flags. Values start from the bundled adConfig.json,
 * then the cached remote config, then a fresh remote fetch. Each step overrides only the keys it
 * contains.
 */
public class AdConfig {

    private static AdConfig instance;

    private static final String prefsName = "AdRemoteConfigHelpr";
    private static final String configKey = "instory_ad_config";

    /**
     * Weak references, so registering here does not keep a listener alive. Cleared entries stay in
     * the list and are skipped.
     */
    private ArrayList<WeakReference<AdConfigListener>> listeners = new ArrayList<>();

    public String homeWallFbId = "YOUR_FB_HOME_WALL_PLACEMENT_ID";

    public String homeWallAdmobId = "YOUR_ADMOB_HOME_WALL_UNIT_ID";

    public String bannerFbId = "YOUR_FB_BANNER_PLACEMENT_ID";

    public String bannerAdmobId = "YOUR_ADMOB_BANNER_UNIT_ID";

    public String saveWallFbId = "YOUR_FB_SAVE_WALL_PLACEMENT_ID";

    /**
     * admob save wall id
     */
    public String saveWallAdmobId = "YOUR_ADMOB_SAVE_WALL_UNIT_ID";

    /**
     * facebook ad id
     */
    public String interstitialFbId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    /**
     * admob ad id
     */
    public String interstitialAdmobId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    /**
     * Not set by parseConfig.
     */
    public String defaultAdmobId = "YOUR_ADMOB_DEFAULT_UNIT_ID";

    /**
     * 是否展示广告
     */
    public boolean adShow = false;

    /**
     * 是否显示插页广告
     */
    public boolean interstitialShow = true;

    /**
     * 是否显示home插页广告
     */
    public boolean homeInterstitialShow = true;

    /**
     * fb插页广告是否显示
     */
    public boolean fbInterstitialShow = false;

    /**
     * 广告条 动画显示
     */
    public boolean bannerAnimate = false;

    /**
     * 广告条 按钮颜色，绿色，蓝色，红色
     */
    public int buttonColorRes = -1;

    /**
     * json解析模型
     */
    public AdConfigModel configModel = null;

    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The bundled asset gives the starting values. Empty asset text leaves the field defaults.
     */
    public AdConfig() {

        String jsonStr = AssetUtil.readAssetText(App.getAppContext(), "adConfig.json");

        parseConfig(jsonStr);

    }

    private String readLocalConfig() {
        String config = PrefUtils.getStringFromFile(App.getInstance().getApplicationContext(), prefsName, configKey);
        return config;
    }

    /**
     * Skips cleared references but does not remove them.
     */
    private void notifyListeners() {
        if (listeners != null) {
            Iterator<WeakReference<AdConfigListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<AdConfigListener> reference = it.next();
                if (reference.get() != null) {
                    reference.get().onAdConfigUpdated();
                }
            }

        }
    }

    /**
     * Runs as the ConfigManager callback. A successful non-null payload is cached before parsing,
     * so the next fetchConfig starts from it. Listeners are notified after parsing. The return
     * value is always null.
     */
    private Boolean parseResult(ConfigManager.ConfigResult result) throws Exception {

        if (result.success) {
            String jsonStr = result.data;
            if (jsonStr != null) {
                saveLocalConfig(jsonStr);
            }
            parseConfig(result.data);

            notifyListeners();
        }
        return null;
    }

    /**
     * Empty text returns at once and leaves configModel unchanged. Each key is applied only if
     * present, and an empty id string keeps the current id. An exception partway keeps the fields
     * already applied, and Gson still parses the same text afterward.
     */
    private void parseConfig(String jsonStr) {
        try {
            LogUtil.log("receiveConfig jsonStr = " + jsonStr);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("ad_show")) {
                adShow = jsonObject.getBoolean("ad_show");
            }
            if (jsonObject.has("ad_interstitial_show")) {
                interstitialShow = jsonObject.getBoolean("ad_interstitial_show");
            }
            if (jsonObject.has("ad_banner_animate")) {
                bannerAnimate = jsonObject.getBoolean("ad_banner_animate");
            }
            if (jsonObject.has("home_wall_fb_id")) {
                String fbId = jsonObject.getString("home_wall_fb_id");
                if (!TextUtils.isEmpty(fbId)) {
                    homeWallFbId = fbId;
                }
            }
            if (jsonObject.has("home_wall_admob_id")) {
                String ad = jsonObject.getString("home_wall_admob_id");
                if (!TextUtils.isEmpty(ad)) {
                    homeWallAdmobId = ad;
                }
            }
            if (jsonObject.has("banner_fb_id")) {
                String fbId = jsonObject.getString("banner_fb_id");
                if (!TextUtils.isEmpty(fbId)) {
                    bannerFbId = fbId;
                }
            }
            if (jsonObject.has("banner_admob_id")) {
                String ad = jsonObject.getString("banner_admob_id");
                if (!TextUtils.isEmpty(ad)) {
                    bannerAdmobId = ad;
                }
            }
            if (jsonObject.has("save_wall_fb_id")) {
                String fbId = jsonObject.getString("save_wall_fb_id");
                if (!TextUtils.isEmpty(fbId)) {
                    saveWallFbId = fbId;
                }
            }
            if (jsonObject.has("save_wall_admob_id")) {
                String ad = jsonObject.getString("save_wall_admob_id");
                if (!TextUtils.isEmpty(ad)) {
                    saveWallAdmobId = ad;
                }
            }
            if (jsonObject.has("ad_interstitial_fb_id")) {
                String fbId = jsonObject.getString("ad_interstitial_fb_id");
                if (!TextUtils.isEmpty(fbId)) {
                    interstitialFbId = fbId;
                }
            }
            if (jsonObject.has("ad_interstitial_admob_id")) {
                String ad = jsonObject.getString("ad_interstitial_admob_id");
                if (!TextUtils.isEmpty(ad)) {
                    interstitialAdmobId = ad;
                }
            }
            if (jsonObject.has("ad_button_color")) {
                String buttonColor = jsonObject.getString("ad_button_color");
                if (!TextUtils.isEmpty(buttonColor)) {
                    // Red and blue are matched ignoring case. Any other non-empty value selects
                    // the green drawable from the ad library.
                    if (buttonColor.equalsIgnoreCase("red")) {
                        buttonColorRes = R.drawable.ad_red_button;
                    } else if (buttonColor.equalsIgnoreCase("blue")) {
                        buttonColorRes = R.drawable.ad_blue_button;
                    } else {
                        buttonColorRes = com.litetools.ad.admob.R.drawable.ad_green_button;
                    }
                }
            }
            if (jsonObject.has("ad_home_interstitial_show")) {
                homeInterstitialShow = jsonObject.getBoolean("ad_home_interstitial_show");
            }
            if (jsonObject.has("ad_fb_interstitial_show")) {
                fbInterstitialShow = jsonObject.getBoolean("ad_fb_interstitial_show");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Gson gson = new Gson();
            configModel = gson.fromJson(jsonStr, AdConfigModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveLocalConfig(String config) {
        if (config != null) {
            PrefUtils.putStringInFileApp(prefsName, configKey, config);
        }
    }

    public void addListener(AdConfigListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(new WeakReference<AdConfigListener>(listener));
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Matches by identity and removes only the first match. The break ends iteration right after
     * removing through the list, so the iterator is not used again.
     */
    public void removeListener(AdConfigListener listener) {
        if (listeners != null) {
            Iterator<WeakReference<AdConfigListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<AdConfigListener> reference = it.next();
                if (reference.get() == listener) {
                    listeners.remove(reference);
                    break;
                }
            }
        }
    }

    /**
     * 获取远程的广告配置
     */
    public void fetchConfig() {

        // The cached copy is applied first, so stored values are in effect before the remote
        // request answers.
        String jsonStr = readLocalConfig();
        if (!TextUtils.isEmpty(jsonStr)) {
            LogUtil.log("get local ad config");
            parseConfig(jsonStr);
        }

        ConfigManager.getInstance().requestConfig(configKey, config -> this.parseResult(config));

    }

    public interface AdConfigListener {
        void onAdConfigUpdated();
    }

}
