/*
 * Keeps the app's catalogue of text fonts and turns a TextFontInfo into an Android Typeface,
 * either from the "fonts/" asset folder for built-in entries or from files under the "onlineFont"
 * cache directory for downloaded ones. On first use the singleton reloads the font list that was
 * last saved as JSON in that cache, falling back to a hard-coded list of built-in fonts when
 * nothing usable was saved. Lookups by file name, resource id or display name search either this
 * list or a list parsed from an online JSON feed, which takes priority once non-empty. Each change
 * to the list is written back to the cache by a background ArchiveTask, with a static one-permit
 * semaphore so that only one write runs at a time.
 */
package com.velritia.collage.ui.custom.text.helpr;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;
import com.velritia.photoselector.util.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import codec.CacheCallback;

public class FontLoader {
    private final String logTag = "TCustomFontManager";
    /**
     * Cache key under which the whole font list is stored as one JSON string.
     */
    private final String archiveKey = "fonts_archive";

    /**
     * Static with a single permit, so archive writes from every task and every instance reach the
     * cache one at a time.
     */
    private static Semaphore archiveSemaphore = new Semaphore(1);

    /**
     * Created lazily by getInstance(); the static loaders go through it to find the font
     * directory.
     */
    private static FontLoader instance;

    /**
     * Cache store named "onlineFont"; it holds the archived JSON list, and its root path is the
     * folder where downloaded font files are looked up.
     */
    private CacheStore cache;
    /**
     * Working list of known fonts, in insertion order; it may be replaced wholesale by
     * loadArchivedFonts().
     */
    private List<TextFontInfo> fontList = new ArrayList<>();

    private Map<String , TextFontInfo> fontsByDisplayName = new HashMap<>();

    /**
     * The order matters: the archive is read first, and the built-ins are added and saved only
     * when that read leaves the list empty. That happens on a first run, after an unreadable
     * archive, or when every archived entry lacked a file name.
     */
    public FontLoader(){
        cache = new CacheStore(App.getAppContext(), "onlineFont");
        loadArchivedFonts();
        boolean changed = false;
        // fontList can be null here if the archived JSON decoded to null before the fallback
        // assignment.
        if (fontList == null || fontList.isEmpty()) {
            changed = true;
            addBuiltInFonts();
        }
        if (changed) {
            archiveFonts(fontList);
        }
    }
    /**
     * Returns null instead of throwing when the asset cannot be opened.
     */
    public static Typeface loadAssetTypeface(Context context , TextFontInfo sf){
        Typeface typeface = null;
        try{
            // A null entry, an empty file name or the literal "Default" (the name
            // createDefaultFont uses) all map to the platform's normal default typeface.
            if( sf == null || sf.fontFileName == null || TextUtils.isEmpty(sf.fontFileName) || "Default".equalsIgnoreCase(sf.fontFileName ) ){
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            }else{
                // For example, "Aleo-Regular.otf" is loaded from the asset path
                // "fonts/Aleo-Regular.otf".
                typeface = Typeface.createFromAsset(context.getAssets() , "fonts/" + sf.fontFileName);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return typeface;
    }
    /**
     * Built-in entries come from assets; any other entry is read from the font directory, and null
     * is returned when its file is absent or when any step throws, including a null entry.
     */
    public static Typeface loadTypeface(Context context , TextFontInfo sf){
        if( isBuiltInFont(sf ) ){
            return loadAssetTypeface(context , sf);
        }
        Typeface typeface = null;
        try{
            // The file path is the font directory plus the entry's file name, with no subfolder.
            String path = getInstance().getFontDir() + "/" + sf.fontFileName;
            File file = new File(path);
            // A zero-length file is deleted first, so that it counts as missing and the method
            // returns null instead of trying to parse it.
            if( file.exists() && file.length() == 0 ){
                file.delete();
            }
            if( file.exists() ){
                typeface = Typeface.createFromFile(file);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return typeface;
    }

    /**
     * The first call builds the instance, which reads the archive and may start an archive task.
     */
    public static FontLoader getInstance(){
        if( instance == null ){
            instance = new FontLoader();
        }
        return instance;
    }
    /**
     * Adds the default font first, then 28 asset fonts: ids 1000 to 1013 and 3001 to 3002 as
     * regular fonts, and ids 2000 to 2011 with isVip set. Each one also goes into
     * fontsByDisplayName, keyed by its display name.
     */
    private void addBuiltInFonts(){
        TextFontInfo sf = TextFontInfo.createDefaultFont();
        fontList.add(sf);
        fontsByDisplayName.put(sf.displayName , sf);

        TextFontInfo f1 = new TextFontInfo();
        f1.resId = 1000;
        f1.isOnlineFont = false;
        f1.fontFileName = "Aleo-Regular.otf";
        f1.displayName = "Aleo";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1001;
        f1.isOnlineFont = false;
        f1.fontFileName = "BebasNeue.otf";
        f1.displayName = "BebasNeue";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1002;
        f1.isOnlineFont = false;
        f1.fontFileName = "CaviarDreams.ttf";
        f1.displayName = "Caviar";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1003;
        f1.isOnlineFont = false;
        f1.fontFileName = "Didot.ttf";
        f1.displayName = "Didot";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1004;
        f1.isOnlineFont = false;
        f1.fontFileName = "Helvetica Neue LT Std.otf";
        f1.displayName = "Helvetica";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1005;
        f1.isOnlineFont = false;
        f1.fontFileName = "Lobster_1.3.otf";
        f1.displayName = "Lobster_1.3";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1006;
        f1.isOnlineFont = false;
        f1.fontFileName = "Quote.ttf";
        f1.displayName = "Quote";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1007;
        f1.isOnlineFont = false;
        f1.fontFileName = "RomanticaStd-Condensed.otf";
        f1.displayName = "RomanticaStd";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1008;
        f1.isOnlineFont = false;
        f1.fontFileName = "Rounder.otf";
        f1.displayName = "Rounder";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1009;
        f1.isOnlineFont = false;
        f1.fontFileName = "RounderBold.otf";
        f1.displayName = "RounderBold";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1010;
        f1.isOnlineFont = false;
        f1.fontFileName = "RounderItalic.otf";
        f1.displayName = "RounderItalic";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1011;
        f1.isOnlineFont = false;
        f1.fontFileName = "Aileron.otf";
        f1.displayName = "Aileron";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1012;
        f1.isOnlineFont = false;
        f1.fontFileName = "AlexBrush-Regular.ttf";
        f1.displayName = "AlexBrush";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 1013;
        f1.isOnlineFont = false;
        f1.fontFileName = "AmaticSC-Regular.ttf";
        f1.displayName = "AmaticSC";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 3001;
        f1.isOnlineFont = false;
        f1.fontFileName = "Belleza-Regular.ttf";
        f1.displayName = "Belleza";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 3002;
        f1.isOnlineFont = false;
        f1.fontFileName = "CormorantGaramond-Medium.ttf";
        f1.displayName = "Cormorant";
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        // From here on, every entry has isVip set; isVipFont() reports true for these because none
        // of them is online.
        f1 = new TextFontInfo();
        f1.resId = 2000;
        f1.isOnlineFont = false;
        f1.fontFileName = "AllertaStencil-Regular.ttf";
        f1.displayName = "Allerta";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2001;
        f1.isOnlineFont = false;
        f1.fontFileName = "Allura-Regular.ttf";
        f1.displayName = "Allura";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2002;
        f1.isOnlineFont = false;
        f1.fontFileName = "ArchitectsDaughter-Regular.ttf";
        f1.displayName = "Architect";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2003;
        f1.isOnlineFont = false;
        f1.fontFileName = "Bentham-Regular.ttf";
        f1.displayName = "Bentham";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2004;
        f1.isOnlineFont = false;
        f1.fontFileName = "Cairo-Bold.ttf";
        f1.displayName = "Cairo-Bold";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2005;
        f1.isOnlineFont = false;
        f1.fontFileName = "FrederickatheGreat-Regular.ttf";
        f1.displayName = "Fredericka";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2006;
        f1.isOnlineFont = false;
        f1.fontFileName = "MonsieurLaDoulaise-Regular.ttf";
        f1.displayName = "MonsieurLa";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2007;
        f1.isOnlineFont = false;
        f1.fontFileName = "Montserrat-Regular.ttf";
        f1.displayName = "Montser";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2008;
        f1.isOnlineFont = false;
        f1.fontFileName = "Playball-Regular.ttf";
        f1.displayName = "Playball";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2009;
        f1.isOnlineFont = false;
        f1.fontFileName = "PressStart2P-Regular.ttf";
        f1.displayName = "Press";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2010;
        f1.isOnlineFont = false;
        f1.fontFileName = "RacingSansOne-Regular.ttf";
        f1.displayName = "RacingSan";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);

        f1 = new TextFontInfo();
        f1.resId = 2011;
        f1.isOnlineFont = false;
        f1.fontFileName = "Stoke-Light.ttf";
        f1.displayName = "Stoke";
        f1.isVip = true;
        fontList.add(f1);
        fontsByDisplayName.put(f1.displayName , f1);
    }
    /**
     * Any entry not flagged online counts as built-in; if reading the flag throws (a null entry),
     * the result is false.
     */
    private static boolean isBuiltInFont(TextFontInfo sf){
        try{
            return !sf.isOnlineFont;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void clearFontList() {
        if( fontList != null ){
            fontList.clear();
        }
    }
    public void release(){

    }

    /**
     * Once the online list holds at least one entry, it replaces the local list for every caller
     * of this method, including the file-name and id lookups.
     */
    public List<TextFontInfo> getFontList() {
        if( onlineFonts != null && !onlineFonts.isEmpty() ){
            return onlineFonts;
        }
        return fontList;
    }

    /**
     * Compares file names case-insensitively and returns the first match in list order; entries
     * with an empty file name are skipped.
     */
    public TextFontInfo findFontByFileName(String fontFileName) {

        if (fontFileName == null) {
            return null;
        }

        List<TextFontInfo> fonts = getFontList();

        for (int i = 0; i < fonts.size(); i++) {
            TextFontInfo item = fonts.get(i);

            if (!TextUtils.isEmpty(item.fontFileName) && item.fontFileName.equalsIgnoreCase(fontFileName)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Linear scan of getFontList(); the first entry with an equal resId wins, and null is returned
     * when none matches.
     */
    public TextFontInfo findFontByResId(int id) {
        List<TextFontInfo> fonts = getFontList();

        if (fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                if (id == fonts.get(i).resId) {
                    return fonts.get(i);
                }
            }
        }

        return null;
    }

    /**
     * First tries the name as a complete file name. If that fails and the name has no font
     * extension, it appends each extension in turn and returns the first hit. For example,
     * "Aleo-Regular" fails as is and with ".ttf" and ".TTF", then matches "Aleo-Regular.otf".
     */
    public TextFontInfo findFontByName(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }

        // is file name
        TextFontInfo result = findFontByFileName(fontName);
        if ( result != null ) {
            return result;
        }

        // The name already contains a font extension, so adding another cannot help and the null
        // result is returned at once.
        if (fontName.contains(".ttf") || fontName.contains(".TTF") || fontName.contains(".otf") || fontName.contains(".OTF")
        || fontName.contains(".ttc") || fontName.contains(".TTC") || fontName.contains(".otc") || fontName.contains(".OTC") ) {
            return result;
        }

        // The candidates are tried in a fixed order: ttf, TTF, otf, OTF, ttc, TTC, otc, OTC.
        result = findFontByFileName(String.format("%s.%s", fontName, "ttf"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "TTF"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "otf"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "OTF"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "ttc"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "TTC"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "otc"));
        if (result != null) {
            return result;
        }

        result = findFontByFileName(String.format("%s.%s", fontName, "OTC"));
        if (result != null) {
            return result;
        }

        return result;
    }

    public TextFontInfo createFontWithNormalName(String fontName) {
        TextFontInfo f = new TextFontInfo();
        f.setNormalFontName(fontName);
        return f;
    }
    /**
     * Never returns null: an empty name, or a name with no match, yields a new, unlisted entry
     * whose normal font name is "sans".
     */
    public TextFontInfo findFontByDisplayName(String fontName){
        if( TextUtils.isEmpty(fontName) ){
            return createFontWithNormalName("sans");
        }
        // Only the local list is searched here, even when getFontList() would return the online
        // list; display names are compared case-insensitively.
        for( int i = 0; i < fontList.size(); i++ ){
            TextFontInfo sf = fontList.get(i);
            if( fontName.equalsIgnoreCase(sf.displayName) ){
                return sf;
            }
        }
        return createFontWithNormalName("sans");
    }

    /**
     * Built-in fonts always count as present. For other entries a zero-length file is removed
     * first, so an empty file reports false. The entry must not be null.
     */
    public boolean isFontDownloaded(TextFontInfo sf) {
        if( isBuiltInFont(sf ) ){
            return true;
        }
        String path = getFontDir() + "/" + sf.fontFileName;
        File file = new File(path);
        if( file.exists() && file.length() == 0 ){
            file.delete();
        }
        return file.exists();
    }

    /**
     * Online entries are never VIP, whatever their isVip flag says.
     */
    public boolean isVipFont(TextFontInfo item) {
        return item.isVip && !item.isOnlineFont;
    }
    /**
     * Rebuilds the cache store if it is null, so the path can still be resolved.
     */
    public String getFontDir(){
        if( cache == null ){
            cache = new CacheStore(App.getAppContext(), "onlineFont");
        }
        return cache.getRootPath();
    }


    /**
     * List parsed from the online JSON feed; while it is null or empty, getFontList() falls back
     * to fontList.
     */
    private List<TextFontInfo> onlineFonts;

    /**
     * An empty string leaves the previous online list untouched, and so does a parse error,
     * because the assignment happens only after a successful parse; JSON that decodes to null
     * clears it.
     */
    public void loadOnlineFontsFromJson(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }

            Gson gson = new Gson();
            onlineFonts = gson.fromJson(jsonStr, new TypeToken<List<TextFontInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces fontList with the archived entries when an archive exists; with no cached value,
     * the list is left as it was.
     */
    public void loadArchivedFonts() {
        Object object = cache.get(archiveKey, new CacheCallback());
        if (object == null) {
            return;
        }

        try {
            // A cached value that is not a String throws here and is handled by the outer catch,
            // which removes the archive entry.
            String json = (String)object;
            if (json != null) {
                Gson gson = new Gson();
                try {
                    fontList = gson.fromJson(json, new TypeToken<List<TextFontInfo>>() {
                    }.getType());
                    // Guards against JSON that decodes to null, so that callers always find a
                    // list.
                    if (fontList == null) fontList = new ArrayList<>();

                    // 过滤掉没有字体名称
                    List<TextFontInfo> embededFonts = new ArrayList<>();
                    for (int i = 0; i < fontList.size(); i++) {
                        TextFontInfo item = fontList.get(i);
                        if (TextUtils.isEmpty(item.fontFileName)) {
                            embededFonts.add(item);
                        }
                    }
                    // The matches are collected first and removed in a second pass, so the list is
                    // not changed while it is being indexed.
                    if (embededFonts.size() > 0) {
                        for (int i = 0; i < embededFonts.size(); i++) {
                            fontList.remove(embededFonts.get(i));
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // The bad archive is dropped and fontList keeps its earlier value, so the
                    // constructor then rebuilds and saves the built-in list.
                    cache.remove(archiveKey);
                }
            }
        } catch (Exception e) {
            // Any other failure, such as the cast above, also discards the archive.
            cache.remove(archiveKey);
        }
    }

    /**
     * Adds an entry and saves the whole list again. It ignores entries with no file name and
     * entries that isFontDownloaded() reports as present, which includes all built-ins and any
     * font whose file already exists.
     */
    public void addFont(TextFontInfo item) {
        if (item == null || TextUtils.isEmpty(item.fontFileName)) {
            return;
        }

        // No check for duplicates is made beyond this one, so an entry whose file is still missing
        // is appended again on each call.
        if (isFontDownloaded(item)) {
            return;
        }

        if (fontList == null) {
            fontList = new ArrayList<>();
        }

        fontList.add(item);

        // The whole list is saved again on each addition, not just the new entry.
        archiveFonts(fontList);
    }
    /**
     * A null or empty list is never archived, so an empty list can never overwrite a saved
     * archive.
     */
    public void archiveFonts(List<TextFontInfo> fonts) {
        if (fonts == null)
            return;
        if(fonts.isEmpty() ){
            return;
        }
        // The lock covers only the creation and start of the task; the cache write itself is
        // serialized by archiveSemaphore inside the task.
        synchronized (ArchiveTask.class) {
            new ArchiveTask(fonts).execute();
        }
    }
    /**
     * An inner class, because it writes through the enclosing instance's cache and tags its log
     * lines with the loader's log tag.
     */
    private class ArchiveTask extends BaseAsyncTask<Void, Void, Void> {
        private List<TextFontInfo> fonts;

        public ArchiveTask(List<TextFontInfo> fonts) {
            // Copies the caller's list, so what gets archived is its contents at the time the
            // task is created.
            this.fonts = fonts == null ? null : new ArrayList<>(fonts);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An empty snapshot writes nothing, though the end of the archive is still logged.
            if (fonts != null && fonts.size() > 0) {
                LogUtil.logWithTag(logTag, " AsyncArchiveTask archive begin size:" + fonts.size());
                Gson gson = new Gson();
                // The JSON is built before the permit is requested, so serialization does not hold
                // up other writers.
                String json = gson.toJson(fonts);

                try {
                    // Blocks until no other archive task is writing; if it is interrupted while
                    // waiting, this snapshot is not written.
                    archiveSemaphore.acquire();
                    try{
                        cache.put(archiveKey, json, new CacheCallback());
                    }catch(Exception e){
                        // A failed write is reported to Crashlytics instead of propagating, so
                        // execution still reaches the release below.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // The permit is released whether or not the put succeeded.
                    archiveSemaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogUtil.logWithTag(logTag, "AsyncArchiveTask  archive end");
            return null;
        }

        /**
         * Nothing happens on completion, so callers get no signal when the write has finished.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
