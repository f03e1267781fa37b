/*
 * Acts as the single static entry point to a media recording and editing core, holding all shared
 * settings and registries in static fields. The initialize overloads start native libraries, the
 * recorder and the editor in a fixed order, then mark the class initialized and persist the
 * configuration. After that, callers register MV archives, which are unpacked into a cache folder
 * and kept in a list searched by id. They also register font files, kept as a name-to-path map
 * plus a Typeface cache keyed by path, and custom filters, which go to the editor. recycle clears
 * these registries and can release everything MediaUtils holds.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.mv.MVItem;
import com.alvaza.models.mv.MVTemplate;
import com.alvaza.models.mv.MVTemplateRegistry;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.aefragment.MediaUtils;
import com.alvaza.utils.aefragment.CoreConfigStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 内核统一启动
 *
 */
public final class AlvaZa {
    /**
     * 单一资源项使用，默认值
     */
    public final static int DEFAULT_MV_ID = 0;
    /**
     * Log tag used directly by checkAppKey and handed to LogUtil during initialize.
     */
    private static String TAG = "AlvaZa";
    /**
     * Set to true only as the last step of a successful initialize, and nothing here resets it,
     * recycle included, so later initialize calls return early.
     */
    private static boolean initialized;
    /**
     * Application context captured at the start of initialize, even when the CPU check then
     * aborts; it stays null until initialize runs, and setMediaPlaceHolderPath reads it.
     */
    private static Context appContext;
    private static boolean forceSWDecoder;
    /**
     * Returned unchanged by getGlobalFilterFeatherX; setGlobalFilterFeatherX stores any value
     * without a range check.
     */
    private static float globalFilterFeatherX = .1f;
    /**
     * Read only inside initialize, where it goes to MediaUtils.initialize, so setPluginKit must be
     * called before initialize to have any effect.
     */
    private static File pluginKitDir;
    private static boolean overlap;
    /**
     * key: ttf 名称
     * value: ttf 路径
     */
    private static HashMap<String, String> ttfPaths = new HashMap<String, String>();
    /**
     * key:ttf Full Path
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * initialize only tests whether this equals External, and the result decides how MediaUtils
     * loads native libraries.
     */
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    /**
     * Registered MV items, searched linearly by getCurrentMV; cleared by initialize and resetState
     * and appended to only by registerMV.
     */
    private static ArrayList<MVItem> mvList = new ArrayList<MVItem>();
    /**
     * Stored raw and clamped on read, so out-of-range values set through setAEImageSizeLimit are
     * kept but never returned.
     */
    private static int aeImageSizeLimit = 1280;
    private static boolean cpuSupported = false;

    static {
        // Runs once when the class loads, before any method, so cpuSupported is fixed for the life
        // of the process and gates initialize.
        CpuInfoReader.readCpuAllInfo();
        cpuSupported = CpuInfoReader.isSupportedCPU();
    }

    /**
     * 重置状态,下一次操作可以自动创建相关资源.
     */
    private static void resetState() {
        // Clears the MV registry together with the editor's resources so the next operation
        // rebuilds them.
        if (mvList != null)
            mvList.clear();
        EnhanceVideoEditor.resetResources(255);
    }

    public static boolean checkAppKey(Context context) {
        // Maps the auth result: 0 is allowed, 1 logs an expiry and returns false, -1 logs
        // unavailability and returns false, and any other code falls through to true.
        int nRet = AlvaZaAuth.enableEditorBase();

        if (nRet == 0) {
            return true;
        } else if (nRet == 1) {
            Log.e(TAG, "This feature has expired, please contact us!");
            return false;
        } else if (nRet == -1) {
            Log.e(TAG, "This feature is not yet available!");
            return false;
        }
        return true;
    }

    /**
     * 获取AE动画需要重新设置大小的阈值
     */
    public static int getAEImageSizeLimit() {
        // Clamps to 720..4096 on read: a stored 500 returns 720, 5000 returns 4096, and the
        // default 1280 is returned as is.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }

    /**
     * @param id 根据ID获取对应的{@link MVTemplate}
     * @return {@link MVTemplate}
     */
    public static MVTemplate getCurrentMV(int id) {

        // DEFAULT_MV_ID (0) never matches a registered item and returns null without a search.
        if (id == 0 || mvList == null)
            return null;
        // The flag is needed because after a failed loop mvItem still points to the last list
        // element, which must not be returned.
        boolean find = false;
        MVItem mvItem = null;
        int size = mvList.size();
        for (int index = 0; index < size; index++) {
            mvItem = mvList.get(index);
            if (mvItem.getId() == id) {
                find = true;
                break;
            }
        }

        return (find && mvItem != null)
                ? mvItem.getTemplate()
                : null;
    }

    /**
     * 获取全局滤镜的矫正
     */
    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    /**
     * 占位素材文件路径地址
     */
    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getPlaceholderPath();
    }

    /**
     * 获取媒体文件的mimetype
     *
     * @param filePath
     */
    public static String getMimeType(String filePath) {
        return EditorUtils.getMimeType(filePath);
    }

    /**
     * 获得已经注册的ttf的全路径.
     * 
     * @param ttfName  ttf的标志名称.,用于字幕,
     * @return  ttf的完整路径.
     */
    public static String getTTF(String ttfName) {
        // Unregistered names return null; registerTTF only stores names whose file existed and was
        // non-empty when registered.
        if (ttfPaths.containsKey(ttfName)) {
            return ttfPaths.get(ttfName);
        }
        return null;
    }

    /**
     * 获得typeFace
     */
    public static Typeface getTTFace(String ttf_path) {
        // A typeface is built once per path and reused; a missing file returns null and is not
        // cached, so a later call retries once the file exists.
        if (!typefaceCache.containsKey(ttf_path)) {

            if (TextUtils.isEmpty(ttf_path))
                return null;
            File ttf = new File(ttf_path);

            if (ttf.exists()) {
                typefaceCache.put(ttf_path, Typeface.createFromFile(ttf_path));

                return typefaceCache.get(ttf_path);

            }

            return null;
        } else {
            return typefaceCache.get(ttf_path);
        }

    }

    /**
     * @see #initialize(Context, String, String, String, String, boolean)
     */
    public static void initialize(Context context, String recorderId,
            String acceleratedID, String editorId, boolean isDebugMode) throws InitializeException {
        // Shifts arguments into the full overload: recorderId becomes licence, acceleratedID the
        // editor key, editorId the secret, and channelId is null.
        initialize(context, recorderId, acceleratedID, editorId, null, isDebugMode);
    }

    /**
     * 是否强制软解解码
     *
     * @return true 解码强制软解，false not force
     */
    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * Need call{@link #initialize(Context, String, String, String, String, boolean)} first
     *
     * @return true if have initialized,or false
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 是否重叠
     */
    public static boolean isOverlap() {
        return overlap;
    }

    public static boolean isSupportCPUArch() {
        return cpuSupported;
    }

    /**
     * 内部释放内核
     *
     */
    public static void recycle(boolean releaseAll) {
        // Clears MVs, editor resources, font paths and typefaces in every case; MediaUtils is
        // released only when initialized and releaseAll is true, and the initialized flag stays
        // set.
        resetState();
        ttfPaths.clear();
        typefaceCache.clear();
        if (isInitialized() && releaseAll) {
            MediaUtils.releaseAll();
        }
    }

    /**
     * 注册自定义滤镜效果.
     *
     * @param context
     * @param libPath 滤镜库路径.
     */
    public static int registerCustomFilter(Context context, String libPath) {
        return EnhanceVideoEditor.registerCustomFilter(context, libPath);
    }

    /**
     * 注册MV资源
     *
     * @param filePath
     * @throws JSONException
     * @throws IOException
     */
    public static MVInfo registerMV(String filePath) throws JSONException,
            IOException {
        if (TextUtils.isEmpty(filePath))
            return null;
        MVItem item = null;
        // The cache folder is named after the path's hashCode in decimal, so the same path maps to
        // the same folder; a negative hash such as -42 gives the folder "-42".
        int md5 = filePath.hashCode();
        String prefixName = Integer.toString(md5);
        File oldPath = new File(MediaUtils.getMVCacheDir() + "/" + prefixName);
        String absolutePath = null;
        boolean exit = false;
        // Cached content is reused only if the folder exists and MediaUtils accepts both its
        // timestamp and its first entry's timestamp; an empty folder forces re-extraction.
        if (oldPath.isDirectory()) {
            exit = MediaUtils.isCacheValid(prefixName, oldPath.lastModified());
            if (exit) {
                // If the listing returns null, exit keeps the first check's result but
                // absolutePath stays null, so nothing is registered and null is returned.
                File[] subFiles = oldPath.listFiles();
                if (subFiles != null && subFiles.length == 0) {
                    exit = false;
                } else if (subFiles != null) {
                    absolutePath = subFiles[0].getAbsolutePath();
                    exit = MediaUtils.isCacheValid(prefixName, subFiles[0].lastModified());

                }
            }
        }
        // On a cache hit only the first entry of the folder is registered as the item.
        if (exit) {
            if (!TextUtils.isEmpty(absolutePath)) {
                item = new MVItem();
                item.setPath(absolutePath);
                MVTemplate template = new MVTemplate();
                template.setPath(item.getPath());
                MVTemplateRegistry.getInstance().registerItem(template, item, item.getPath());
            }
        } else {
            // On a miss the folder is wiped and the archive extracted into it; each subdirectory
            // is registered and recorded in the cache, and item ends as the last one.
            FileUtils.deleteAll(oldPath);
            FileUtils.unzip(filePath, oldPath.getAbsolutePath());
            File[] fs = oldPath.listFiles();
            for (File tmp : fs) {
                if (tmp.isDirectory()) {
                    item = new MVItem();
                    item.setPath(tmp.getAbsolutePath());
                    MVTemplate template = new MVTemplate();
                    template.setPath(item.getPath());
                    MVTemplateRegistry.getInstance().registerItem(template, item, item.getPath());
                    MediaUtils.saveCacheRecord(prefixName);
                }
            }
        }
        // mv id设为唯一
        if (item != null) {
            // Builds a fresh template whose id is the hash of its key and registers it under that
            // key; any start and end times from the item's previous template are divided by 1000
            // before the new template replaces it.
            MVTemplate template = new MVTemplate();
            template.setPath(item.getPath());
            template.setId((long) template.getKey().hashCode());
            template.setName(item.getName());
            MVTemplateRegistry.getInstance().registerTemplate(template, template.getKey());
            MVTemplate temp = item.getTemplate();
            if (temp != null) {
                item.setStartTime(temp.getStartTime() / 1000f);
                item.setEndTime(temp.getEndTime() / 1000f);
            }
            item.setTemplate(template);
            if (mvList != null) {

                // Skips adding when an item with the same id is already listed, so registering the
                // same archive twice keeps one entry.
                if (getCurrentMV(item.getId()) == null) {
                    mvList.add(item);
                }
            }
        }
        return item;
    }

    /**
     * 注册外部字体资源
     *
     * @param name
     * @param path
     * @throws IOException
     */
    public static void registerTTF(String name, String path)
            throws IOException {
        // Empty names or paths and missing or zero-length files are ignored silently; a repeated
        // name overwrites the earlier path.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        if (file.exists() && file.length() > 0)
            ttfPaths.put(name, path);

    }

    /**
     * 设置AE 动画素材尺寸阈值判断
     *
     * @param size 设置范围720-4096,默认1280
     */
    public static void setAEImageSizeLimit(int size) {
        // No validation here; the 720..4096 range is applied by getAEImageSizeLimit.
        aeImageSizeLimit = size;
    }

    /**
     * 全局滤镜羽化的调整
     *
     * @param featherX
     */
    public static void setGlobalFilterFeatherX(float featherX) {
        globalFilterFeatherX = featherX;
    }

    /**
     * 内部so库加载模式
     *
     * @param loadLibraryMode
     */
    public static void setLoadLibraryMode(LoadLibraryMode loadLibraryMode) {
        // A null argument leaves the current mode unchanged.
        if (loadLibraryMode != null)
            AlvaZa.loadLibraryMode = loadLibraryMode;
    }

    /**
     * 设置占位素材文件路径
     *
     * @param path
     */
    public static void setMediaPlaceHolderPath(String path) {
        // Persists through appContext, which is only set by initialize, so calling this first
        // passes a null context to the store.
        EnhanceVideoEditor.setMediaPlaceHolderPath(path);
        CoreConfigStore.saveMediaPlaceholderPath(appContext, path);
    }

    /**
     * 调用视频是否重叠
     *
     * @param overlap
     */
    public static void setOverlap(boolean overlap) {
        AlvaZa.overlap = overlap;
    }

    /**
     * 设置外部so 插件包所在的路径
     *
     * @param pluginKit
     */
    public static void setPluginKit(File pluginKit) {
        // Only read by initialize, so it must be set beforehand.
        pluginKitDir = pluginKit;
    }

    /**
     * 注销所有注册的自定义滤镜
     */
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.unregisterAllCustomFilters();
    }

    /**
     * 可以注册多个自定义滤镜，解注册自定义滤镜
     *
     * @param index
     */
    public static boolean unregisterCustomFilter(int index) {
        return EnhanceVideoEditor.unregisterCustomFilter(index);
    }

    /**
     * 使用VECore接口需要调用此接口初始化<br>
     *
     * @param context
     * @param licence         授权Key
     * @param editorAppKey    编辑接口API KEY
     * @param editorAppSecret 编辑接口API SECRET
     * @param channelId       渠道ID
     * @param isDebugMode     log输出模式，true输出详细log
     * @throws InitializeException
     */
    public static void initialize(Context context, String licence, String editorAppKey, String editorAppSecret, String channelId,
                                  boolean isDebugMode) throws InitializeException {
        // Same as the full overload with hardware decoding allowed (forceSWDecoder false).
        initialize(context, licence, editorAppKey, editorAppSecret, channelId, isDebugMode, false);

    }

    /**
     * 注册自定义滤镜效果.
     *
     * @param context
     * @param filter  自定义滤镜数据信息
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter filter) {
        // The filter is dereferenced directly, so null throws; the returned int comes from the
        // editor unchanged.
        return EnhanceVideoEditor.registerFilter(filter.getFilterInternl());
    }

    /**
     * 使用VECore接口需要调用此接口初始化<br>
     *
     * @param context
     * @param recorderAppKey  录制接口API KEY
     * @param editorAppKey    编辑接口API KEY
     * @param editorAppSecret 编辑接口API SECRET
     * @param channelId
     * @param isDebugMode     是否输出调试log
     * @param forceSWDecoder  解码,是否强制采用软解,不使用硬解.
     * @throws InitializeException
     */
    public static void initialize(Context context, String recorderAppKey, String editorAppKey, String editorAppSecret, String channelId
            , boolean isDebugMode, boolean forceSWDecoder) throws InitializeException {
        Context appContext;
        boolean debug = isDebugMode; // 需要开启调试log时，设置为true
        try {
            // A null context throws here and is wrapped by the generic catch into an
            // InitializeException.
            appContext = context.getApplicationContext();
            AlvaZa.appContext = appContext;
            CoreUtils.init(appContext);
            // An unsupported CPU returns silently without initializing, so callers must check
            // isInitialized or isSupportCPUArch afterwards.
            if (!cpuSupported) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }

            if (isInitialized()) {
                LogUtil.w("AlvaZa be initialized.................");
                return;
            }

            // Only the editor key is required; the recorder key, secret and channel may be empty.
            if (TextUtils.isEmpty(editorAppKey)) {
                throw new InitializeException("AlvaZa initialize failed, AppKey invalid");
            }

            RecorderCore.setDebugable(debug);// 设置Log输出
            // 设置log标签，版本号
            LogUtil.enableDebug(debug);
            LogUtil.setTag(TAG);
            LogUtil.i("initialize version:" + AlvaZa.getVersion());

            // MediaUtils must start first because its library configs feed EditorUtils and
            // RecorderCore below.
            MediaUtils.initialize(appContext, recorderAppKey, pluginKitDir, loadLibraryMode == LoadLibraryMode.External);
            // 设置Log输出条件
            EditorUtils.initialize(appContext, debug, MediaUtils.getEditorLibraryConfig());
            // 初始化录制组件
            RecorderCore.initialize(appContext, editorAppKey, editorAppSecret, channelId, MediaUtils.getRecorderLibraryConfig(), true);
            // 初始化编辑组件!
            EnhanceVideoEditor.initialize(appContext, appContext.getPackageName(), getVersion(), appContext.getPackageName(), "");

            // Registries are cleared and the flag set only after every component started, so an
            // earlier failure leaves initialized false and a retry can run.
            mvList.clear();
            ttfPaths.clear();
            typefaceCache.clear();
            AlvaZa.forceSWDecoder = forceSWDecoder;
            initialized = true;
            CoreConfigStore.saveConfig(appContext,
                    new CoreConfig(recorderAppKey, editorAppKey, editorAppSecret, channelId,
                            forceSWDecoder));
        } catch (UnsatisfiedLinkError e) {
            // Caught separately because UnsatisfiedLinkError is an Error, not an Exception, and
            // would otherwise escape.
            throw new InitializeException(
                    "Library .so load failed.", e);

        } catch (Exception e) {
            throw new InitializeException(e);
        }

    }

    public static String getVersion() {
        // Logged during initialize and handed to the editor there.
        return "1.4.3.14949VESDK_PRO";
    }

    public static int getVersionCode() {
        return 143;
    }

    /**
     * 内部加载SO库的方式
     */
    public enum LoadLibraryMode {
        /**
         * 默认方式加载
         */
        Default,
        /**
         * 从外部插件包加载
         */
        External
    }

}
