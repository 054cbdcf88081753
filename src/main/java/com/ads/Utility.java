/*
 * Posts the app's package name to a remote config endpoint, copies the returned ad unit IDs into
 * mData's static fields, and then calls the AdIntManager callback. A network error or a malformed
 * response falls back to the IDs in string resources, and the callback runs on both paths. The
 * banner ID is also saved to SharedPreferences.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

    public static void call(final Activity context,final AdIntManager.CallBack mCallback)
    {
        // The request is asynchronous, so init returns before any ID is set; ads loaded in that
        // window see empty mData values and use the resource IDs.
        AndroidNetworking.post("https://adconfig.example/getAppData/getDetails2.php")
                .addBodyParameter("pkg_name",""+context.getPackageName())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        try
                        {
                            Log.w("fat","jsonObj= "+jsonObj);
                            // Reads only the first element of admob_data; a missing array, an
                            // empty array or a missing key throws and sends control to the catch.
                            JSONArray array= jsonObj.getJSONArray("admob_data");
                            JSONObject mSubObj=array.getJSONObject(0);


                            // An exception partway through these assignments leaves no stale
                            // server value behind for banner, interstitial or native, since
                            // setDefaultData overwrites all three.
                            mData.ADMOB_BANNER_ID=mSubObj.getString("banner_id");
                            mData.ADMOB_INTERSTITIAL_ID=mSubObj.getString("int_id");
                            mData.ADMOB_NATIVE_ID=mSubObj.getString("native_id");
                            mData.ADMOB_REWARDED_ID=mSubObj.getString("rewarded_id");



                            // Only the banner ID is saved, under the key banner_id.
                            SaveData(context,"banner_id",mData.ADMOB_BANNER_ID);

                            Log.w("fat","Adm ADMOB_APP_ID ---"+mData.ADMOB_APP_ID);
                            Log.w("fat","Adm ABnner_APP_ID ---"+mData.ADMOB_BANNER_ID);
                            Log.w("fat","Adm Inter_APP_ID ---"+mData.ADMOB_INTERSTITIAL_ID);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            mData.setDefaultData(context);
                        }
                        // Outside the try, so an exception from the callback itself neither resets
                        // the IDs nor calls it a second time.
                        mCallback.onCallBack(context);
                    }

                    @Override
                    public void onError(ANError e) {
                        Log.w("fat", "loadServerApps onError " + e.getErrorBody());
                        Log.w("fat", "loadServerApps onError " + e.getErrorDetail());
                        Log.w("fat", "loadServerApps onError " + e.getLocalizedMessage());
                        Log.w("fat", "loadServerApps onError " + e.getResponse());
                        Log.w("fat", "loadServerApps onError " + e.getMessage());


                        // Same fallback as a bad response, so the callback runs with resource IDs
                        // in place.
                        mData.setDefaultData(context);
                        mCallback.onCallBack(context);

                    }
                });
    }

    // To save Shared Preferences
    public static void SaveData(Context context, String name, String value) {
        // Same file name as AdManager's helpers, so AdManager.GetData can read banner_id back;
        // apply() saves in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.apply();
    }
}
