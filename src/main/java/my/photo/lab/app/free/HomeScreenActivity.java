/*
 * Drives the home screen. When a network check passes, it shows banner and native ads. It also
 * downloads a promoted-apps JSON by posting the package name, caches it, and fills a single-row
 * grid from the parsed lists held in AdData. After the first successful download it fetches a
 * configuration JSON once, stores it and, if the service flag is on, schedules a repeating alarm
 * through GrowHelper. Buttons pass through permission checks and an interstitial before opening
 * the camera screen, saved creations, the more-apps link or the gallery picker. Picked images go
 * to the cropper and then the editor, while Back opens an exit screen whose result code decides
 * between closing the task and opening the store page.
 */
package my.photo.lab.app.free;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.ads.AdManager;
import com.android.support.exitpage.ExitActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.cyvotor.portra.utils.VersionUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import my.photo.lab.app.free.Adapter.CustomAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity {

    LinearLayout ll1;
    ImageView iv1, iv2, more;
    /**
     * Caches the raw promoted-apps response; LoadAppListData reads its first stored record when
     * the in-memory lists hold one entry or none.
     */
    DatabaseHandler db;
    private static final int PERMISSION_REQUEST_CODE = 555;
    /**
     * Checked as one set by the gallery button; the picker starts only from the onGranted step for
     * these three.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SET_WALLPAPER
    };

    private RelativeLayout banner_ad;

    /**
     * Looked up only inside the network branch of onCreate, so it stays null when that check
     * fails.
     */
    private FrameLayout native_ad_container_admob;


    private AdLoader adLoader;
    /**
     * Most recently loaded native ad, kept so it can be destroyed when a newer one replaces it or
     * when the activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;



    private GridView gridview;

    /**
     * Stores the raw configuration response written by DownloadDefaultConfigurationTask.
     */
    DefaultConfigDatabaseHandler configDB;

    // Runs the gift icon animation; its callbacks are removed when the activity is destroyed.
    private final Handler handler = new Handler();



    /**
     * Parses the configuration JSON into a ConfigModel. The service flag is true only when its
     * string form matches exactly "true", total_in_day must parse as an int, and time_rollout must
     * be a JSON array whose elements are kept as strings. Any parse or number failure falls back
     * to getDefaultConfigModel, including a non-numeric total_in_day. Example:
     * {"is_service_enabled":true,"total_in_day":"2","time_rollout":[8,18]} gives (true, 2,
     * ["8","18"]).
     */
    public ConfigModel getConfigModel(String data) {
        ArrayList<String> arrayList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            String service_state = jsonObject.get("is_service_enabled").toString();
            String total_in_day = jsonObject.get("total_in_day").toString();
            JSONArray jsonArray = new JSONArray(jsonObject.get("time_rollout").toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.get(i).toString() + "");
            }
            ConfigModel configModel = new ConfigModel(service_state.matches("true"), Integer.parseInt(total_in_day), arrayList);
            return configModel;

        } catch (JSONException e) {
            return getDefaultConfigModel();
        } catch (Exception e) {
            return getDefaultConfigModel();
        }
    }

    /**
     * Fallback for any configuration that cannot be parsed: service enabled, one per day, rollout
     * times "9", "13" and "20".
     */
    public ConfigModel getDefaultConfigModel(){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("9");
        arrayList.add("13");
        arrayList.add("20");
        ConfigModel configModel = new ConfigModel(true,1, arrayList);
        return configModel;
    }


    /**
     * Rebuilds the five parallel static lists in AdData from the ads JSON. The expected shape is
     * an object whose values (after the first) are objects of arrays, and each array holds app
     * objects with pkg_name, app_name, icon_url, app_desc and banner_url. The lists are replaced
     * before parsing, so an empty string leaves them empty and a malformed document keeps only
     * what was appended before the failure.
     */
    public void addDataTODataModel(String data) {

        AdData.data_more_app_link = new ArrayList<>();
        AdData.data_more_app_name = new ArrayList<>();
        AdData.data_more_app_icon = new ArrayList<>();
        AdData.data_more_app_desc = new ArrayList<>();
        AdData.data_more_app_banner = new ArrayList<>();

        if (data.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // the first entry is skipped
                for (int i = 1; i < jsonObject.length(); i++) {
                    JSONObject jsonArrayOfCatData = new JSONObject(jsonObject.get(jsonObject.names().getString(i)).toString());
                    for (int j = 0; j < jsonArrayOfCatData.length(); j++) {
                        JSONArray jsonArray = jsonArrayOfCatData.getJSONArray(jsonArrayOfCatData.names().getString(j));
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = new JSONObject(jsonArray.get(k).toString());

                            // A missing key throws at that get and the rest of that app is
                            // skipped; values already appended for the same app stay in their
                            // lists.
                            try {
                                AdData.data_more_app_link.add(jsonObject1.get("pkg_name").toString());
                                AdData.data_more_app_name.add(jsonObject1.get("app_name").toString());
                                AdData.data_more_app_icon.add(jsonObject1.get("icon_url").toString());
                                AdData.data_more_app_desc.add(jsonObject1.get("app_desc").toString());
                                AdData.data_more_app_banner.add(jsonObject1.get("banner_url").toString());
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the configuration with a plain GET, stores the body in configDB and schedules the
     * alarm when the parsed config has the service enabled. Only DownloadAdTask starts it, on its
     * first non-null response.
     */
    private class DownloadDefaultConfigurationTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the URL is malformed or any read fails, so onPostExecute then receives
            // null.
            String result = null;
            HttpURLConnection urlConnection = null;
            BufferedReader iStream = null;
            try {
                URL url = new URL(params[0]);
                Log.w("msg", "" + url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                // Get the Stream
                iStream = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = iStream.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline back; the added
                    // whitespace does not affect the later JSON parse.
                    sb.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                result = sb.toString();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Whatever the background step returned, null included, is stored and parsed. Any
            // parse failure returns the default config, which has the service enabled, so the
            // alarm is scheduled in that case too.
            configDB.addContact(result);
            Log.w("msg", "" + result);
            if (getConfigModel(result).isServiceEnabled()) {
                scheduleTODAYN();
            }
        }
    }


    /**
     * Posts the package name as the pkg_id form field and returns the trimmed response body, or
     * null when I/O fails or the response has no entity.
     */
    private class DownloadAdTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);
                List nameValuePairs = new ArrayList(2);
                nameValuePairs.add(new BasicNameValuePair("pkg_id", "" + getPackageName()));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse responseEntity = client.execute(post);
                HttpEntity resEntity = responseEntity.getEntity();
                if (resEntity != null) {
                    response = EntityUtils.toString(resEntity).trim();
                    Log.v("msg", "Response: " + response);
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Nothing is cached or shown on a null result; the grid keeps whatever LoadAppListData
            // showed from the stored copy during onCreate.
            if (result != null) {
                db.addContact(result);

                Log.w("msg", "" + result);
                // Parsing comes before the refresh so LoadAppListData sees the fresh lists instead
                // of falling back to the stored record.
                addDataTODataModel(result);
                LoadAppListData();

                SharedPreferences prefs = getSharedPreferences(AdData.MY_PREFS_NAME, MODE_PRIVATE);
                // Defaults to 1 when the key has never been written. The configuration download
                // therefore runs only after the first non-null ad response, and the flag is then
                // set to 0.
                int isFrist = prefs.getInt("isFrist", 1);
                Log.w("msg", "Post Execute");

                if (isFrist == 1) {

                    SharedPreferences.Editor editor = getSharedPreferences(AdData.MY_PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putInt("isFrist", 0);
                    editor.apply();

                    //Download Json and set default config values
                    new DownloadDefaultConfigurationTask().execute("http://ads.example/www/serverdata/defaultconfiguration.php");
                }
            }
        }
    }

    /**
     * Treats any active network as connected, whatever its connection state; it gates only the
     * ad-list download.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Schedules the repeating alarm to start one hour ahead, at minute AdData.MINUTE, and enables
     * the boot receiver. Calendar.add rolls the date over, so at 23:30 on the last day of a month
     * the hour becomes 0 on the first of the next month. MONTH is passed zero-based, as Calendar
     * returns it.
     */
    public void scheduleTODAYN() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        GrowHelper.scheduleRepeatingRTCN(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), AdData.MINUTE);
        GrowHelper.enableBootReceiver(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The banner and the native ad are requested only when this check passes.
        if (VersionUtils.isNetworkAvailable(this)) {

            banner_ad = (RelativeLayout) findViewById(R.id.banner_ad);
            AdManager.getInstance().loadBanner(banner_ad);


            native_ad_container_admob = (FrameLayout) findViewById(R.id.native_ad_container_admob);
            LoadAds();

        }





        gridview = (GridView) findViewById(R.id.recommend_gridView);
        // Both handlers must exist before LoadAppListData runs, since it may read the stored ads
        // record.
        db = new DatabaseHandler(this);
        configDB = new DefaultConfigDatabaseHandler(this);

        if (isNetworkConnected()) {
            // LoadAppListData runs at once, while the download is still in flight, so cached data
            // can fill the grid first; onPostExecute refreshes it with the new response.
            new DownloadAdTask().execute("http://ads.example/www/serverdata/getadsdata.php");
            LoadAppListData();
        }


        Animation animShake = AnimationUtils.loadAnimation(this, R.anim.lib_exit_shake);
        iv1 = (ImageView) findViewById(R.id.gift);
        iv1.setAnimation(animShake);
        iv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.w("msg", "onClick");
                Intent intent = new Intent(HomeScreenActivity.this,
                        ActivityMainGift.class);

                HomeScreenActivity.this.startActivity(intent);
            }
        });
        // Setting even an empty listener makes the layout clickable, so taps on it do nothing and
        // are not passed to views behind it.
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        iv2 = (ImageView) findViewById(R.id.gift1);
        more = (ImageView) findViewById(R.id.more);

        more.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupMenu(view);
                    }
                }
        );

        final int[] imageIds = new int[]{
                R.drawable.ab

        };
        final int[] imgid2 = new int[]{
                R.drawable.me, R.drawable.mf, R.drawable.mg, R.drawable.mh

        };
        // After an initial 100 ms delay, every 300 ms steps iv1 through imageIds and iv2 through
        // imgid2, wrapping each index to 0 past its last element. With four frames, iv2 shows me,
        // mf, mg, mh and then me again. The runnable reposts itself until onDestroy clears the
        // handler.
        handler.postDelayed(new Runnable() {
            int i = 0, ii = 0;

            @Override
            public void run() {
                iv1.setImageResource(imageIds[i]);
                iv2.setImageResource(imgid2[ii++]);
                i++;
                if (i > imageIds.length - 1) {
                    i = 0;
                }
                if (ii > imgid2.length - 1) {
                    ii = 0;
                }
                handler.postDelayed(this, 300);

            }
        }, 100);


        findViewById(R.id.ivCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera screen opens only after CAMERA is granted and the interstitial flow
                // calls done.
                Permissions.check(HomeScreenActivity.this/*context*/, Manifest.permission.CAMERA/*permission*/,
                        null/*rationale*/, new PermissionHandler() {
                            @Override
                            public void onGranted() {

                                AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                                    @Override
                                    public void done() {

                                        Intent i = new Intent(HomeScreenActivity.this, MainActivity.class);
                                        startActivity(i);
                                    }
                                });


                            }
                        });
            }
        });


        // Saved creations open after the interstitial flow, with no permission check.
        findViewById(R.id.ivCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                    @Override
                    public void done() {
                        startActivity(new Intent(HomeScreenActivity.this, My_Creation_Activity.class));
                    }
                });


            }
        });

        findViewById(R.id.ivGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.check(HomeScreenActivity.this/*context*/, permissions/*permissions*/, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {

                        AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                            @Override
                            public void done() {
                                // Picks from external images; the result returns under request
                                // code 200, where onActivityResult starts the cropper.
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("vnd.android.cursor.dir/image");
                                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 200);
                            }
                        });

                    }
                });
            }
        });

        findViewById(R.id.ivMoreApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the more-apps link from resources as a view intent once the interstitial
                // flow calls done.
                AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                    @Override
                    public void done() {
                        Intent rintent = new Intent(Intent.ACTION_VIEW);
                        rintent.setData(Uri.parse(getString(R.string.more_app)));
                        startActivity(rintent);
                    }
                });


            }
        });


    }


    /**
     * Shows the promoted apps only when more than one is loaded. If the in-memory lists are too
     * small, it parses the first record stored in DatabaseHandler and repeats the same check, so
     * zero or one entry leaves the grid untouched. The column count equals the entry count, which
     * gives a single horizontal row; setDynamicWidth then sets its width.
     */
    public void LoadAppListData() {
        if (AdData.data_more_app_icon.size() > 1) {

            gridview.setNumColumns(AdData.data_more_app_link.size());
            gridview.setAdapter(new CustomAdapter(HomeScreenActivity.this));
            setDynamicWidth(gridview);

        } else {
            DatabaseHandler handler = new DatabaseHandler(this);
            // getAllContacts is queried up to three times here; only its first element is used.
            if (!handler.getAllContacts().isEmpty()) {
                List<String> contacts = handler.getAllContacts();
                Log.w("msg", "data from storage -" + contacts.get(0));

                String data = "" + handler.getAllContacts().get(0);

                addDataTODataModel(data);

                if (AdData.data_more_app_icon.size() > 1) {

                    gridview.setNumColumns(AdData.data_more_app_link.size());
                    gridview.setAdapter(new CustomAdapter(HomeScreenActivity.this));
                    setDynamicWidth(gridview);

                }
            }
        }

    }

    /**
     * Sizes the grid to fit every item side by side. It measures the first item with unspecified
     * constraints (measure(0, 0)) and multiplies that width by the item count. Example: a 90 px
     * item and 6 apps give a width of 540 px. It assumes every item is as wide as the first and
     * that the adapter has at least one item, which LoadAppListData ensures.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            // pre-condition
            return;
        }

        int totalWidth = 0;
        int count = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * count;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);

    }

    public void onPause() {
        super.onPause();
        AdManager.getInstance().pause();
    }

    /**
     * Pause and resume are forwarded so AdManager's shared ad state follows this activity's
     * lifecycle.
     */
    public void onResume() {
        super.onResume();
        AdManager.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting animation runnable so it no longer touches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        AdManager.getInstance().destroy();
        // Releases the native ad kept from the last successful load.
        if (nativeAd != null) nativeAd.destroy();
    }

    /**
     * Opens the options menu anchored to the tapped view. The listener ignores which item was
     * chosen and always opens the privacy policy link from resources.
     */
    public void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(HomeScreenActivity.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.option_menu, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                HomeScreenActivity.this.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(R.string.privacy_policy))));
                return true;

            }
        });


        popup.show();
    }

    /**
     * Handles three flows: the exit screen (request 19999), the gallery pick (200) and the crop
     * result. For the exit screen, result 29999 closes every activity in this task. Result 39999
     * opens the store page for this package, falling back to the web page when nothing handles the
     * market scheme.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 19999) {
            if (resultCode == 29999) {
                finishAffinity();

            } else if (resultCode == 39999) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                }
            }
        }


        // A picked image is cropped at a 4:5 ratio with PNG output; cancelled picks are ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {


            CropImage.activity(data.getData())  // calling library for crop image
                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                    .setAspectRatio(4, 5)
                    .setScaleType(CropImageView.ScaleType.CENTER_INSIDE)
                    .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                    .start(this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {


            // The crop result is read before the result code is checked, so it is also read on
            // cancel.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // Only a successful crop reaches the editor; an error shows its message as a toast,
            // and any other code, such as cancel, does nothing.
            if (resultCode == Activity.RESULT_OK) {
                // image crop successfully
                Log.w("fat", "pathe = " + result.getUri().getPath());
                startEditorActivity(result.getUri().getPath());

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // if error in crop image
                Exception error = result.getError();
                Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Opens the editor with the cropped file path, but only when the network check passes;
     * otherwise it shows a toast and the crop is not used.
     */
    public void startEditorActivity(String photoFile) {
        if (VersionUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra(EditorActivity.EXTRA_PHOTO_PATH, photoFile);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Check Your Internet Conection.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Back never finishes this activity directly; the exit screen's result, handled under request
     * 19999, decides what happens.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, ExitActivity.class);
        startActivityForResult(i, 19999);

    }


    /**
     * Builds a dialog whose OK runs the given listener and whose Cancel only dismisses it.
     */
    private void showMessageOKCancel(String message,
                                     DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null).create().show();
    }


    /**
     * Only the native ad is loaded here; onCreate requests the banner separately.
     */
    private void LoadAds() {
        loadAdmob_NativeBannerADs();
    }

    // native admob ad
    private void loadAdmob_NativeBannerADs() {

        // Builds a loader for the native ad unit id supplied by AdManager. On success it fills a
        // freshly inflated view, swaps it into the container and keeps the ad for later
        // destruction; on failure it hides the container.
        Log.w("NativeADIDs", AdManager.getInstance().getAdmobNativeId());

        AdLoader.Builder builder = new AdLoader.Builder(HomeScreenActivity.this, AdManager.getInstance().getAdmobNativeId());
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.w("msg", " Admob onUnifiedNativeAdLoaded");
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.admob_native_layout, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // The previous ad must be destroyed before the field is overwritten, since
                // afterwards nothing holds it for destroy.
                if (nativeAd != null) nativeAd.destroy();
                nativeAd = unifiedNativeAd;
                native_ad_container_admob.removeAllViews();
                native_ad_container_admob.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging and hiding the container.
                Log.w("msg", "The previous native ad failed to load. Attempting to"
                        + errorCode);
                native_ad_container_admob.setVisibility(View.GONE);
            }
        }).build();

        // A single request; the callbacks above handle both outcomes.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Registers each asset view with the ad view before filling it, then attaches the ad last with
     * setNativeAd. Headline, body and call to action are always set. Icon and advertiser are
     * hidden with INVISIBLE when absent, so their space in the layout is kept.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

}
