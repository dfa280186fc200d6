/*
 * Shows a list screen built from a JSON array kept in app storage, and refreshes that file from
 * the network. onCreate sets the layout, adds an ad banner, shows the stored copy through
 * readFile, and starts a DownloadTask when Wi-Fi or mobile data is connected. The task writes the
 * download to a temporary file, renames it over the stored copy, and calls readFile again when it
 * succeeds. readFile parses only text that differs from the last text read, and readArrays passes
 * the objects to loadList, which sets a CustomArtilharia adapter. The download task toggles the
 * shared progress bar.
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
import android.view.MenuItem;
import android.view.View;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Artilharia extends AppCompatActivity {

    /**
     * Created in createAds during onCreate; the pause, resume and destroy callbacks use it without
     * a null check.
     */
    private AdView adView;
    JSONArray jsonFile;
    /**
     * Last text read from the stored file; readFile compares new text against it to skip
     * re-parsing unchanged content.
     */
    String jsonStr = "";
    ProgressBar progress;
    // Live, Standing and Matches are this screen with another layout, file and list; their
    // constructors set these, and they override loadList.
    int layoutId = R.layout.activity_artilharia;
    int progressId = R.id.progressArtilharia;
    String fileName = Confs.FILE_ARTILHARIA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        // progressId must belong to the layout set just above, or the download task gets a null
        // progress bar.
        progress = (ProgressBar) findViewById(progressId);

        // Must run after setContentView, because createAds looks up the linear_ads container in
        // the inflated layout.
        createAds();

        // The stored copy is shown first, so the list appears even offline; a successful download
        // then replaces it.
        readFile();
        if (isOnline()) {
            atualizaJSON();
        }
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        adView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    private void createAds(){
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
        Log.i("","Ads created");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each navigation item starts a new activity, and action_update repeats the download.
        // Every handled item returns true; other ids go to the superclass.
        switch(id){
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
                // AsyncTask.execute must be called on the UI thread; runOnUiThread runs the
                // Runnable at once when the caller is already on that thread.
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(isOnline()) {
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
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Wi-Fi is checked first, then mobile data; the result is true if either is connected. Other
     * network types are not checked, so they report offline.
     */
    public boolean isOnline(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(networkInfo == null || !networkInfo.isConnected()) {
            networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return  networkInfo != null && networkInfo.isConnected();
        }else
        {
            return true;
        }
    }

    private void atualizaJSON(){
        // The task is built with this activity as its Context for the wake lock, and a new task is
        // created per call because an AsyncTask can run only once.
        DownloadTask downloadTask = new DownloadTask(this);
        // The file name saved by DownloadTask is the URL's last path segment, so the name here
        // must be the one readFile opens.
        downloadTask.execute(Confs.URL_PREFIX+fileName);
    }

    public void readFile(){
        String oldStr = jsonStr;

        jsonStr = FileUtil.openFile(fileName, this);

//Se o conteúdo do novo JSONArray for igual ao anterior, significa
//Que o JSON baixado é o mesmo já lido
        try {
            // Identical text is not parsed again, so re-downloading the same file does not rebuild
            // the list. jsonStr is updated before parsing, so text that fails to parse is not
            // retried until it changes.
            if (!oldStr.equals(jsonStr)) {
                jsonFile = new JSONArray(jsonStr);
                readArrays();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the array elements in order into a list. An element that is not an object throws, and
     * the exception is logged without loading the list. An empty array loads an empty list.
     */
    public void readArrays(){
        try {
            List<JSONObject> grupo = new ArrayList<JSONObject>();

            for (int i = 0; i < jsonFile.length(); i++)
            {
                JSONObject jsonObject = jsonFile.getJSONObject(i);
                grupo.add(jsonObject);
            }
            loadList(grupo, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadList(List<JSONObject> grupo, int pos){
        CustomArtilharia adapter = new CustomArtilharia(this, grupo, pos);
        ListView lv = (ListView) findViewById(R.id.list_artilharia);
        lv.setAdapter(adapter);
    }

    /**
     * Inner class, so it uses the activity's progress bar, file methods and readFile directly.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the file was saved. Any other result is an error text, and the
            // previous list stays on screen.
            progress.setVisibility(View.INVISIBLE);
            if (result == null) {
                readFile();
            }
        }

        @Override
        @SuppressLint("Wakelock")
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            PowerManager.WakeLock mWakeLock;

            //Get an instance of PowerManager to obtain a WakeLock
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download; the finally block
            // releases it on every path.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-200 status returns a message before any file is opened; the finally block
                // still disconnects and releases the wake lock.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // This is -1 when the server sends no length, and the fileLength > 0 check then
                // skips progress. With a length of 16384, reaching a total of 8192 publishes
                // (8192*100)/16384 = 50.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();

                // For ".../artilharia.json" this yields "artilharia.json", written to private app
                // storage and replacing the previous copy once the whole file has arrived.
                String fileString = sUrl[0].substring(sUrl[0].lastIndexOf('/')+1);
                // Writing to a .tmp name leaves the previous file readable if the download fails
                // partway.
                output = openFileOutput(fileString + ".tmp", Context.MODE_PRIVATE);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // The stream is closed before the rename so all bytes are written. Closing it
                // again in finally has no effect.
                output.close();
                getFileStreamPath(fileString + ".tmp").renameTo(getFileStreamPath(fileString));
            } catch (Exception e) {
                // Any failure, including a bad URL or an I/O error, becomes the result text, so
                // onPostExecute skips readFile.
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
                mWakeLock.release();
            }
            return null;

        }
    }


}
