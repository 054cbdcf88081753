/*
 * Brings the cached filter metadata up to date from Firebase Realtime Database before the app
 * shows filters. prepare first extracts the built-in filters if needed, then reads prepareMetaData
 * to choose a published country and the newest update timestamps, and starts loadContents and
 * loadCountry together. Each of those fetches only when the remote timestamp is newer than the
 * cached one, and stores the JSON in PreferenceManager. Once both settle, one callback records and
 * reports whether both caches hold data, and another deletes local filter folders that are no
 * longer listed.
 */
package my.photo.lab.app.free.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;
import com.cyvotor.portra.model.PrepareMetaData;

import java.io.File;
import java.util.Set;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class FirebaseManager {

    public static final String API_VERSION = "v1";
    public static final String DEFAULT_COUNTRY = "us";

    /**
     * True while a network is connected or still connecting; with no active network the result is
     * false.
     */
    public static boolean isNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void prepare(final Context context, final String countryCode, final PrepareLoaderListener prepareLoaderListener) {
        // The built-in archive is extracted when PreferenceManager reports it is not yet in place,
        // and the extraction result is then stored as that flag.
        if (!PreferenceManager.isBuiltInContents(context)) {
            boolean isSuccess = ContentProvider.getInstance(context).unzipBuiltIn(context.getAssets());
            PreferenceManager.setBuiltInContents(context, isSuccess);
        }
        // Read before any fetch, so the offline and failure paths report the cache state left by
        // earlier runs.
        final boolean isAlreadyCached = PreferenceManager.isDefaultCacheLoaded(context);

        // When offline, the listener gets the earlier cache state at once; the metadata fetch
        // below is still started.
        if (!isNetworkConnection(context) && prepareLoaderListener != null) {
            prepareLoaderListener.onCompletion(isAlreadyCached);
        }

        prepareMetaData()
                .done(new DoneCallback<PrepareMetaData>() {
                    @Override
                    public void onDone(PrepareMetaData prepareMetaData) {
                        PrepareMetaData.CountryPrepareMetaData countryPrepareMetaData = prepareMetaData.getCountries().get(countryCode);
                        String willLoadCountryCode;
                        // A country is used only when prepareMetaData lists it with status
                        // publish; a code that is not listed, or one with any other status, falls
                        // back to us.
                        if (countryPrepareMetaData == null || countryPrepareMetaData.getStatus() == null ||
                                !countryPrepareMetaData.getStatus().equals("publish")) {
                            willLoadCountryCode = DEFAULT_COUNTRY;
                        } else {
                            willLoadCountryCode = countryCode;
                        }
                        // Saved so that PrepareCompletionCallback and later cache reads use the
                        // same country this fetch used.
                        PreferenceManager.setDefaultLoadCountryCode(context, willLoadCountryCode);

                        // Each load receives the remote timestamp it must beat and stores that
                        // timestamp with the data, not a value read from the fetched node.
                        Promise promiseContent = loadContents(context, prepareMetaData.getContents().getUpdateTimeStamp());
                        Promise promiseCountry = loadCountry(context, prepareMetaData.getCountries().get(willLoadCountryCode).getUpdateTimeStamp(), willLoadCountryCode);
                        // Both load promises resolve even when their fetch fails, so the combined
                        // promise resolves and both always callbacks run once the second load
                        // settles.
                        new DefaultDeferredManager()
                                .when(promiseContent, promiseCountry)
                                .always(new PrepareCompletionCallback())
                                .always(new StaleFilterCleanupCallback());
                    }

                    class PrepareCompletionCallback implements AlwaysCallback<MultipleResults, OneReject> {
                        @Override
                        public void onAlways(Promise.State state, MultipleResults resolved, OneReject rejected) {
                            // Set when both caches hold data, fetched now or on an earlier run,
                            // so loads that resolved null because the caches were already current
                            // count, and failed first fetches do not.
                            boolean isCached = PreferenceManager.getCacheContentJSON(context) != null
                                    && PreferenceManager.getCacheCountryJSON(context, PreferenceManager.getDefaultLoadCountryCode(context)) != null;
                            PreferenceManager.setDefaultCacheLoaded(context, isCached);
                            if (prepareLoaderListener != null) {
                                prepareLoaderListener.onCompletion(isCached);
                            }
                        }
                    }

                    class StaleFilterCleanupCallback implements AlwaysCallback<MultipleResults, OneReject> {
                        @Override
                        public void onAlways(Promise.State promiseState, MultipleResults multipleResult, OneReject oneReject) {
                            // Uses the cached global metadata, so a folder survives only if its
                            // name is a filter key; with keys a and b, folders a and c leave only
                            // a.
                            Set<String> validDirNames = PreferenceManager.getContentMetaData(context).getFilters().keySet();
                            // Scans the filters folder, which also holds the unzipped built-in
                            // filters, so those folders are removed too unless their names are
                            // keys.
                            File[] localDirs = ContentProvider.getInstance(context).getLocalFilterDirectories();
                            for (File dir : localDirs) {
                                if (!validDirNames.contains(dir.getName())) {
                                    FileHelper.deleteDir(dir);
                                }
                            }
                        }
                    }
                })
                .fail(new FailCallback<DatabaseError>() {
                    @Override
                    public void onFail(DatabaseError rejection) {
                        // Reached when the metadata read is cancelled or the node is missing,
                        // since both cases reject; the listener then gets the earlier cache state.
                        if (prepareLoaderListener != null) {
                            prepareLoaderListener.onCompletion(isAlreadyCached);
                        }
                    }
                });
    }

    public static StorageReference getStorageReference(String storagePath) {
        // Returns a reference to the given path in the default Firebase Storage bucket; nothing is
        // fetched here.
        return FirebaseStorage.getInstance().getReference(storagePath);
    }

    private static Promise loadContents(final Context context, final long contentsUpdateTimeStamp) {
        final Deferred<ContentMetaData, Throwable, Integer> deferred = new DeferredObject<>();

        long cachedContentsUpdateTimeStamp = PreferenceManager.getCacheContentsUpdateTimeStamp(context);

        // Fetches only for a strictly newer remote timestamp: a remote 200 over a cached 150
        // fetches, while 150 over 150 resolves null without a read.
        if (contentsUpdateTimeStamp > cachedContentsUpdateTimeStamp) {
            FirebaseManager.loadDataBaseContents()
                    .then(new DoneCallback<ContentMetaData>() {
                        @Override
                        public void onDone(ContentMetaData contentMetaData) {
                            String json = new Gson().toJson(contentMetaData);
                            // A missing node resolves null, which would serialize to "null".
                            if (contentMetaData != null) {
                                PreferenceManager.setCacheContentJSON(context, json);
                                PreferenceManager.setCacheContentsUpdateTimeStamp(context, contentsUpdateTimeStamp);
                            }
                            // Resolves with the fetched metadata, or with null for a missing node,
                            // so callers treat null as nothing new.
                            deferred.resolve(contentMetaData);
                        }
                    })
                    .fail(new FailCallback<DatabaseError>() {
                        @Override
                        public void onFail(DatabaseError rejection) {
                            // A failed read resolves null instead of rejecting, leaving the cached
                            // JSON and timestamp unchanged so the next launch tries again.
                            deferred.resolve(null);
                        }
                    });

        } else {
            deferred.resolve(null);
        }

        return deferred.promise();
    }

    private static Promise loadCountry(final Context context, final long countryUpdateTimeStamp, final String countryCode) {
        final Deferred<CountryContentMetaData, Throwable, Integer> deferred = new DeferredObject<>();
        // Cached timestamps are kept per country, so switching country compares against that
        // country's own cache.
        long cachedCountryUpdateTimeStamp = PreferenceManager.getCacheCountryUpdateTimeStamp(context, countryCode);
        if (countryUpdateTimeStamp > cachedCountryUpdateTimeStamp) {
            FirebaseManager.loadDataBaseCountry(countryCode)
                    .then(new DoneCallback<CountryContentMetaData>() {
                        @Override
                        public void onDone(CountryContentMetaData countryContentMetaData) {
                            String json = new Gson().toJson(countryContentMetaData);
                            // The cache and timestamp are written only for a present node, so a
                            // missing country node leaves a later attempt free to fetch again.
                            if (countryContentMetaData != null) {
                                PreferenceManager.setCacheCountryJSON(context, countryCode, json);
                                PreferenceManager.setCacheCountryUpdateTimeStamp(context, countryCode, countryUpdateTimeStamp);
                            }
                            deferred.resolve(countryContentMetaData);
                        }
                    })
                    .fail(new FailCallback<DatabaseError>() {
                        @Override
                        public void onFail(DatabaseError rejection) {
                            // Failure resolves null, for the same reason as in loadContents.
                            deferred.resolve(null);
                        }
                    });
        } else {
            deferred.resolve(null);
        }
        return deferred.promise();
    }

    private static Promise<PrepareMetaData, DatabaseError, Void> prepareMetaData() {
        final Deferred<PrepareMetaData, DatabaseError, Void> deferred = new DeferredObject<>();
        FirebaseDatabase.getInstance().getReference("prepareMetaData").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The snapshot value is plain maps and lists; writing it to JSON and parsing
                    // it back maps it onto the typed model, with nulls kept in the intermediate
                    // JSON.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    String json = gson.toJson(snapshot.getValue());
                    PrepareMetaData prepareMetaData = new Gson().fromJson(json, PrepareMetaData.class);
                    deferred.resolve(prepareMetaData);
                } else {
                    // Unlike the other two loaders, a missing node rejects here with a null error,
                    // which sends prepare down its fail path.
                    deferred.reject(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                deferred.reject(error);
            }
        });
        return deferred.promise();
    }

    private static Promise<ContentMetaData, DatabaseError, Void> loadDataBaseContents() {
        final Deferred<ContentMetaData, DatabaseError, Void> deferred = new DeferredObject<>();
        // Reads the contents node once; a single-value listener is removed after its first result.
        FirebaseDatabase.getInstance().getReference("contents").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    String json = gson.toJson(snapshot.getValue());
                    ContentMetaData contents = new Gson().fromJson(json, ContentMetaData.class);
                    deferred.resolve(contents);
                } else {
                    deferred.resolve(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                deferred.reject(error);
            }
        });
        return deferred.promise();
    }

    private static Promise<CountryContentMetaData, DatabaseError, Void> loadDataBaseCountry(final String countryCode) {
        final Deferred<CountryContentMetaData, DatabaseError, Void> deferred = new DeferredObject<>();
        // Reads the node under API_VERSION named by the country code, for example v1/us.
        FirebaseDatabase.getInstance().getReference(API_VERSION).child(countryCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    String json = gson.toJson(snapshot.getValue());
                    CountryContentMetaData country = new Gson().fromJson(json, CountryContentMetaData.class);
                    deferred.resolve(country);
                } else {
                    deferred.resolve(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                deferred.reject(error);
            }
        });
        return deferred.promise();
    }
}
