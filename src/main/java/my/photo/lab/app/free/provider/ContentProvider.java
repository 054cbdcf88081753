/*
 * A process-wide singleton that manages app-private filter storage and turns cached remote
 * metadata into the list of filters the app shows. cacheLoad must run first: it reads the global
 * content metadata and the per-country metadata from PreferenceManager, falling back to the
 * default country, and getContentMergeList and getFilterContent then read those fields. Static
 * helpers create image files in a shared folder on external storage and write bitmaps off the main
 * thread, reporting the outcome to a listener.
 */
package my.photo.lab.app.free.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;
import com.cyvotor.portra.utils.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ContentProvider {

    /**
     * Created by the static block below when the class loads, so the photo-file helpers can write
     * into it.
     */
    private static final File PORTRA_PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "Photo Lab");
    public static final String CONTENTS_DIR_NAME = "contents";
    public static final String FILTERS_DIR_NAME = "filters";
    public static final String BUILT_IN_CONTENT_ZIP = "built-in.rar";

    /**
     * Guarded by the class lock in getInstance; it keeps whichever context was passed first.
     */
    private static ContentProvider mInstance;

    static {
        if (!PORTRA_PHOTO_DIR.exists()) {
            PORTRA_PHOTO_DIR.mkdirs();
        }
    }

    private Context mContext;

    private ContentMetaData mContentMetaData;

    private CountryContentMetaData mCountryContentMetaData;

    private File mContentDir;

    private boolean isCacheLoaded = false;

    private ContentProvider(Context context) {
        mContext = context;
        initialize(context);
    }

    public static ContentProvider getInstance(Context context) {
        synchronized (ContentProvider.class) {
            if (mInstance == null) {
                mInstance = new ContentProvider(context);
            }
            return mInstance;
        }
    }

    private void initialize(Context context) {
        // An app-private directory; its filters subfolder receives the unzipped built-in filters
        // and is later scanned for stale folders.
        mContentDir = context.getDir(CONTENTS_DIR_NAME, Context.MODE_PRIVATE);
        if (!mContentDir.exists()) {
            mContentDir.mkdirs();
        }
        File filterDir = new File(mContentDir, FILTERS_DIR_NAME);
        if (!filterDir.exists()) {
            filterDir.mkdirs();
        }
    }

    public void cacheLoad(String countryCode) {
        mContentMetaData = PreferenceManager.getContentMetaData(mContext);
        Log.w("msg", "countryCode 0:- " + countryCode);
        mCountryContentMetaData = PreferenceManager.getCountryContentMetaData(mContext, countryCode);
        Log.w("msg", "mCountryContentMetaData 1:- " + mCountryContentMetaData);
        // 指定言語のコンテンツキャッシュがない場合、指定言語指定-> 英語にする
        if (mCountryContentMetaData == null) {
            mCountryContentMetaData = PreferenceManager.getCountryContentMetaData(mContext, FirebaseManager.DEFAULT_COUNTRY);
            Log.w("msg", "mCountryContentMetaData 2:- " + mCountryContentMetaData);
        }
    }

    public List<ContentBase> getContentMergeList() {
        Log.w("msg", "getContentMergeList " + mCountryContentMetaData);
        if (mCountryContentMetaData != null) {
            // Country entries carry no uid of their own, so the map key is copied in; after
            // sorting, each entry can still be matched against the global filter map.
            Map<String, CountryContentMetaData.CountryContent> countryContentMap = mCountryContentMetaData.getFilters();
            for (Map.Entry<String, CountryContentMetaData.CountryContent> entry : countryContentMap.entrySet()) {
                CountryContentMetaData.CountryContent countryContent = entry.getValue();
                countryContent.setUid(entry.getKey());
            }

            List<CountryContentMetaData.CountryContent> countryContentList = new ArrayList<>(countryContentMap.values());
            // Sorted by ascending order field, so entries with orders 3, 1 and 2 are processed as
            // 1, 2, 3, and the result list keeps that sequence.
            Collections.sort(countryContentList, new SortComparator());

            List<ContentBase> contentList = new ArrayList<>();
            for (CountryContentMetaData.CountryContent countryContent : countryContentList) {
                String uid = countryContent.getUid();
                ContentBase content = getFilterContent(uid);
                // An entry is kept only when the global filter exists and both the global record
                // and the country record are marked publish.
                if (content == null || !content.getStatus().equals("publish") || !countryContent.getStatus().equals("publish")) {
                    continue;
                }

                // Only the platforms android and all pass; a null platform fails contains and is
                // skipped as well.
                List<String> platformList = new ArrayList<>(Arrays.asList("android", "all"));
                if (!platformList.contains(countryContent.getPlatform())) {
                    continue;
                }

                try {
                    String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                    String minVersion = content.getMinimumVersion();
                    String maxVersion = content.getMaximumVersion();

                    // The installed versionName is checked against the global bounds. A result of
                    // -1 against the minimum, or 1 against the maximum, leaves the entry out, and
                    // a missing bound is not checked.
                    if (minVersion != null && VersionUtils.compareTo(version, minVersion) == -1) {
                        // min version > version
                    } else if ((maxVersion != null) && (VersionUtils.compareTo(version, maxVersion) == 1)) {
                        // max version < version
                    } else {
                        // File and thumbnail paths come from the global record, while name, status
                        // and timestamp come from the country record.
                        ContentBase mergedContent = new ContentBase();
                        mergedContent.setFilePath(content.getFilePath());
                        mergedContent.setThumbnailPath(content.getThumbnailPath());
                        mergedContent.setUid(uid);
                        mergedContent.setUpdateTimeStamp(countryContent.getUpdateTimeStamp());
                        mergedContent.setName(countryContent.getName());
                        mergedContent.setStatus(countryContent.getStatus());
                        contentList.add(mergedContent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

            return contentList;
        } else {
            // With no country metadata even after the fallback, the user is asked to connect and
            // an empty list is returned.
            Toast.makeText(mContext, "Please connect with internet!!!", Toast.LENGTH_SHORT).show();
            Toast.makeText(mContext, "Please connect with internet!!!", Toast.LENGTH_SHORT).show();
        }
        return new ArrayList<>();
    }

    private class SortComparator implements Comparator<CountryContentMetaData.CountryContent> {

        @Override
        public int compare(CountryContentMetaData.CountryContent m1, CountryContentMetaData.CountryContent m2) {
            int order = m1.getOrder();
            int order2 = m2.getOrder();
            // Equivalent to Integer.compare on the two orders; Collections.sort is stable, so
            // entries with equal orders keep the map's iteration order.
            return order > order2 ? 1 : (order < order2 ? -1 : 0);
        }
    }

    public CountryContentMetaData getCountryContentMetaData() {
        return mCountryContentMetaData;
    }

    public ContentMetaData getContentMetaData() {
        return mContentMetaData;
    }

    public ContentBase getFilterContent(String uid) {
        // Requires cacheLoad to have set the metadata field first; a uid that is not a key returns
        // null.
        Map<String, ContentBase> filterMap = mContentMetaData.getFilters();
        return filterMap.get(uid);
    }

    public static File createTempImageFile() throws IOException {
        return File.createTempFile("take_picture", ".png");
    }

    public static File createPhotoImageFile() {
        // Only builds the path, named by the current time in milliseconds; nothing is written
        // until a bitmap is saved to it.
        return new File(PORTRA_PHOTO_DIR, System.currentTimeMillis() + ".png");
    }

    public static void saveBitmap(final String filePath, final Bitmap bitmap,
                                  final SimpleFileSaveListener listener) {
        // doInBackground runs on a worker thread and onPostExecute runs on the main thread, so the
        // listener is always called on the main thread.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Opening the file can fail, for instance when the parent folder is missing;
                    // the outer catch turns that into false.
                    FileOutputStream fOut = new FileOutputStream(params[0]);
                    try {
                        // compress reports false when the PNG could not be written.
                        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        // The stream is closed whether compress succeeded or threw; the quality
                        // argument has no effect for PNG.
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null listener makes the save silent; otherwise true reports the saved file and
                // false reports an error.
                if (listener != null && result) {
                    listener.onFileSaved(true, new File(filePath));
                } else if (listener != null && !result) {
                    listener.onFileSaveError();
                }
            }
        }.execute(filePath);
    }

    public File getFilterDir() {
        return new File(mContentDir, FILTERS_DIR_NAME);
    }

    public File getFilterDir(String dirName, boolean isMake) {
        // Resolves to the filters folder plus dirName and creates it only when isMake is true and
        // it does not exist yet.
        File filterDir = new File(new File(mContentDir, FILTERS_DIR_NAME), dirName);
        if (isMake && !filterDir.exists()) {
            filterDir.mkdirs();
        }
        return filterDir;
    }

    public boolean unzipBuiltIn(AssetManager assetManager) {
        // Extracts the bundled asset archive into the filters folder and returns FileHelper's
        // success result.
        return FileHelper.assetDirUnzip(assetManager, BUILT_IN_CONTENT_ZIP, getFilterDir().getAbsolutePath());
    }

    public File[] getLocalFilterDirectories() {
        // Returns null when the filters folder is missing or is not a directory.
        if (getFilterDir().isDirectory()) {
            if (getFilterDir().exists())
                return getFilterDir().listFiles();
        }
        return null;
    }
}
