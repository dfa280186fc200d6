/*
 * Shows a list of prediction entries built from the locally stored live JSON file, and keeps that
 * file current by downloading it, along with the dashboard file, in background tasks. onCreate
 * renders whatever file is already on disk. onStart and the update menu item start fresh downloads
 * when a Wi-Fi or mobile network is connected, and each successful download calls readFile again
 * so the list is rebuilt from the new text. A banner ad view is created in onCreate and follows
 * the activity's pause, resume and destroy calls.
 */
package com.dravovia.frenchfootball;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesPredictor extends AppCompatActivity {

    /**
     * Last file text that was parsed; readFile compares new text against it so that an unchanged
     * download does not rebuild the list.
     */
    String jsonStr = "";
    ProgressBar progress;
    private AdView adView;
    /**
     * Parsed form of jsonStr; readArrays reads it, so readFile must set it first.
     */
    JSONArray jsonArray;

    /**
     * Adds a smart banner to the linear_ads container and requests an ad, with the emulator
     * registered as a test device. It must run after setContentView because it looks up that
     * container view.
     */
    private void createAds() {
        adView = new AdView(this);
        adView.setAdUnitId(Confs.ADMOB_KEY);
        adView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout layout = (LinearLayout) findViewById(R.id.linear_ads);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .setGender(AdRequest.GENDER_MALE)
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);
    }

    /**
     * adView is only created in onCreate, so these lifecycle hooks rely on onCreate having
     * completed before them.
     */
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        adView.resume();
        super.onResume();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_matches_predictor);
        progress = (ProgressBar) findViewById(R.id.progressPredictor);
        // Shows the copy already on disk before any download finishes, so the list also appears
        // when offline.
        readFile();

        createAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every return to the foreground, so each visit refreshes both files when a
        // network is up.
        if (isOnline() ) {
            atualizaJSON();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_standing:
                    startActivity(new Intent(this, Standing.class));
                break;
            case R.id.action_matches:
                startActivity(new Intent(this, Matches.class));
                break;
            case R.id.action_live:
                startActivity(new Intent(this, Live.class));
                break;
            case R.id.action_artilharia:
                startActivity(new Intent(this, Artilharia.class));
                break;
            case R.id.action_update:
                // The Runnable runs on the main thread, where AsyncTask.execute has to be called.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isOnline()) {
                            atualizaJSON();
                        }
                    }
                });
                break;
            case R.id.action_dashboard:
                startActivity(new Intent(this, Dashboard.class));
                break;
            case R.id.action_predictor:
                startActivity(new Intent(this, MatchesPredictor.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Reports true when Wi-Fi is connected; otherwise it falls back to the mobile network and
     * reports that network's state. A null NetworkInfo counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(networkInfo == null || !networkInfo.isConnected()) {
            networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if(networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        else
            return false;
    }

    /**
     * Starts two independent downloads, each saving its own file named after the URL's last path
     * segment. Each one that succeeds calls readFile, which reads only the live file.
     */
    private void atualizaJSON() {
        DownloadTask downloadTaskLive = new DownloadTask(this);
        downloadTaskLive.execute(Confs.URL_PREFIX + Confs.FILE_LIVE);

        DownloadTask downloadTaskPred = new DownloadTask(this);
        downloadTaskPred.execute(Confs.URL_PREFIX + Confs.FILE_DASHBOARD);
    }

    public void readFile() {
        try {
            String oldStr = jsonStr;
            jsonStr = FileUtil.openFile(Confs.FILE_LIVE, this);
            // Parsing and rebuilding happen only when the text differs from the previous read, and
            // an empty array leaves the current list in place.
            if (!oldStr.equals(jsonStr)) {
                jsonArray = new JSONArray(jsonStr);
                if (jsonArray.length() > 0) {
                    readArrays();
                }
            }
        } catch (JSONException e1) {
            Log.d("erro2", "Erro dentro do array");
            e1.printStackTrace();
        }
    }

    /**
     * Copies each element of jsonArray into a list and sets a new CustomPredictor adapter on
     * list_predictor. If an element is not an object, getJSONObject throws, the catch logs it, and
     * the list keeps its previous adapter.
     */
    public void readArrays() {
        JSONObject jsonObject;
        ArrayList<JSONObject> grupo;

        try {

            grupo = new ArrayList<JSONObject>();

            for (int i = 0; i < jsonArray.length(); i++) {

                jsonObject = jsonArray.getJSONObject(i);
                grupo.add(jsonObject);
            }

            CustomPredictor adapter = new CustomPredictor(this, grupo, 0);
            ListView lv = (ListView) findViewById(R.id.list_predictor);
            lv.setAdapter(adapter);

        }catch(Exception e){
            Log.d("erro2","Erro dentro do array");
            e.printStackTrace();
        }
    }

    /**
     * Downloads one URL into the app's private files. doInBackground returns null on success or an
     * error description on failure, and onPostExecute uses that to decide whether to reread the
     * file.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tasks started in atualizaJSON share this one bar, so whichever finishes first
            // hides it.
            progress.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            progress.setVisibility(ProgressBar.INVISIBLE);
            // Only a null result means the file was saved; an error string skips the reread and
            // keeps the current list.
            if (result == null) {
                readFile();
            }
        }

        @SuppressLint("Wakelock")
        @Override
        protected String doInBackground(String... sUrl) {
            // keep the CPU awake while the file is downloaded
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off, and the
            // finally block releases it on every path out of the try.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returning here still runs the finally block, which disconnects and releases
                    // the wake lock.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // Keeps the text after the last slash, so a URL ending in /data/live.json saves as
                // live.json.
                String nomeArquivo = sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1);
                // The download goes to a copy beside the file and replaces it only when whole, so a
                // failure during the read loop leaves the previous file as it was.
                output = openFileOutput(nomeArquivo + ".tmp", Context.MODE_PRIVATE);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Progress example: with fileLength 8192 and total 4096 the percentage is 50. The
                // multiplication is done in long before the cast, so large totals do not overflow
                // an int first.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // Closing before the rename flushes the temporary file, so the rename installs the
                // complete content.
                output.close();
                getFileStreamPath(nomeArquivo + ".tmp").renameTo(getFileStreamPath(nomeArquivo));
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, becomes the returned
                // message instead of propagating to the caller.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
                wl.release();
            }
            return null;
        }
    }
}
