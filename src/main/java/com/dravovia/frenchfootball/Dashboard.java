/*
 * Shows a dashboard for one team picked from a spinner: points and win rates, values from its
 * "champion" array, nearby standings and a predicted home/draw/away split for its next match, all
 * read from a cached JSON file. onCreate binds the views, adds the ad banner, parses the cached
 * file through readFile and, when a network is up, starts DownloadTask, which saves a fresh copy
 * and calls readFile again on success. readFile rebuilds the sorted team list and spinner only
 * when the file text changed. The spinner's selection then drives carregaValores, which fills
 * every view from jsonObject. The favourite team is kept in SharedPreferences as both a position
 * and a name.
 */
package com.dravovia.frenchfootball;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    /**
     * Last file text parsed; readFile compares against it so an unchanged download does not
     * rebuild the spinner or reset the selection.
     */
    String jsonStr = "";
    JSONArray timesArray;
    /**
     * Team keys in sorted order minus "liga"; spinner positions, timeSelected and favTime all
     * index into this array.
     */
    String[] timesArrayStr;
    /**
     * Both are spinner positions: timeSelected is the team on screen, favTime the saved favourite,
     * and the star icon is filled only when they are equal.
     */
    int timeSelected, favTime;
    String timeSelectedStr;
    ProgressBar pbPontos, pbVitorias, pbChampion, pbCL, progress, pbNextGame;
    TextView pontosText, vitoriasText, pontosPctText, vitoriasPctText, championText, clText, posStandingText, posNextStandText, posLastStandText, nextGameHomeText, nextGameAwayText, nextGamePredHomeText, nextGamePredDrawText, nextGamePredAwayText;
    /**
     * jsonObject holds the whole file keyed by team name plus "liga"; jsonTime is the object of
     * the team on screen, replaced on each selection.
     */
    JSONObject jsonObject, jsonTime;
    ImageButton btnFavorito;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below needs this layout set first, and createAds and readFile need
        // the views they touch.
        setContentView(R.layout.activity_dashboard);

        pbPontos = (ProgressBar)findViewById(R.id.dashProgressBarPontos);
        pbVitorias = (ProgressBar)findViewById(R.id.dashProgressBarVitorias);
        pbChampion = (ProgressBar)findViewById(R.id.dashProgressBarPredChamp);
        pbCL = (ProgressBar)findViewById(R.id.dashProgressBarCL);

        // setRotation exists only from API 11, so older devices keep the bars unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            rotacionaChart();
        }

        pbNextGame = (ProgressBar)findViewById(R.id.dash_progressPredNextGame);
        pontosText = (TextView)findViewById(R.id.dashTextPontos);
        pontosPctText = (TextView)findViewById(R.id.dashTextPontosPct);
        vitoriasText = (TextView)findViewById(R.id.dashTextVitorias);
        vitoriasPctText = (TextView)findViewById(R.id.dashTextPontosVit);
        championText = (TextView)findViewById(R.id.dashTextPredChamp);
        clText = (TextView)findViewById(R.id.dashTextCL);
        posStandingText = (TextView)findViewById(R.id.dashTextClassPos);
        posNextStandText = (TextView)findViewById(R.id.dashTextClassPosSup);
        posLastStandText =  (TextView)findViewById(R.id.dashTextClassPosInf);
        nextGameHomeText = (TextView) findViewById(R.id.dash_text_PJ_home);
        nextGameAwayText = (TextView) findViewById(R.id.dash_text_PJ_away);
        nextGamePredHomeText = (TextView) findViewById(R.id.dashTextNextJgPctT1);
        nextGamePredDrawText = (TextView) findViewById(R.id.dashTextNextJgPctEmp);
        nextGamePredAwayText = (TextView) findViewById(R.id.dashTextNextJgPctT2);
        btnFavorito = (ImageButton)findViewById(R.id.dash_button_fav);
        progress = (ProgressBar)findViewById(R.id.progressDashboard);

        // "timeID" holds the favourite's position and "time" its name; only the position is read
        // here, and inicializaSpinner later matches the name.
        SharedPreferences prefs = getSharedPreferences("PrefsPred",Context.MODE_PRIVATE);
        favTime = prefs.getInt("timeID", 0);

        // Start on the favourite; inicializaSpinner moves both values if the saved name now sits
        // at another position.
        timeSelected = favTime;

        createAds();
        // Cached data is shown first so the screen fills even offline; the download below only
        // replaces it once a new file arrives.
        readFile();

        if (isOnline()) atualizaJSON();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void rotacionaChart(){
        pbPontos.setRotation(90);
        pbVitorias.setRotation(90);
        pbChampion.setRotation(90);
        pbCL.setRotation(90);
    }

    @Override
    public void onPause(){
        // adView is created in onCreate, so it exists in every lifecycle callback below; the
        // banner is paused before the activity pauses and resumed after it resumes.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        adView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy(){
        adView.destroy();
        super.onDestroy();
    }

    private void createAds(){
        // The banner is built in code and put into the linear_ads container, so that layout must
        // contain a LinearLayout with that id.
        adView = new AdView(this);
        adView.setAdUnitId(Confs.ADMOB_KEY);
        adView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout layout = (LinearLayout) findViewById(R.id.linear_ads);
        layout.addView(adView);

        // The emulator is registered as a test device, so runs there receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(AdRequest.GENDER_MALE)
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);
        Log.i("", "Ads created");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_standing:
                startActivity(new Intent(Dashboard.this, Standing.class));
                break;

            case R.id.action_matches:
                startActivity(new Intent(Dashboard.this, Matches.class));
                break;

            case R.id.action_live:
                startActivity(new Intent(Dashboard.this, Live.class));
                break;

            case R.id.action_artilharia:
                startActivity(new Intent(Dashboard.this, Artilharia.class));
                break;

            case R.id.action_update:
                // AsyncTask must be started on the UI thread; this keeps the download start there,
                // and nothing happens when offline.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isOnline()) atualizaJSON();
                    }
                });
                break;

            case R.id.action_dashboard:
                // Starts a new Dashboard on top of this one rather than refreshing it in place.
                startActivity(new Intent(Dashboard.this, Dashboard.class));
                break;

            case R.id.action_predictor:
                startActivity(new Intent(Dashboard.this, MatchesPredictor.class));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Reports online when Wi-Fi is connected, otherwise only when mobile data is connected; other
     * network types count as offline.
     */
    public boolean isOnline(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null || !networkInfo.isConnected()){
            networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return networkInfo != null && networkInfo.isConnected();
        }
        return true;
    }

    private void atualizaJSON(){
        // The URL's last path segment becomes the saved file name, so the downloaded file replaces
        // the one readFile opens.
        DownloadTask downloadTask = new DownloadTask(this);
        downloadTask.execute(Confs.URL_PREFIX + Confs.FILE_DASHBOARD);
    }

    public void readFile(){
        // Kept so the new text can be compared with the previous read and the parse skipped when
        // nothing changed.
        String oldStr = jsonStr;
        jsonStr = FileUtil.openFile(Confs.FILE_DASHBOARD, this);
        try {
            if (!oldStr.equals(jsonStr)) {
                jsonObject = new JSONObject(jsonStr);

                //kit para ordernar os valores do json
                JSONArray timesArrayTemp= jsonObject.names();
                List<String> jsonValues = new ArrayList<String>();
                for (int i = 0; i < timesArrayTemp.length(); i++) {
                    jsonValues.add(timesArrayTemp.getString(i));
                }
                // Team names are sorted so spinner positions are stable between downloads; the
                // stored favourite is found again by its saved name when the set of keys changes.
                Collections.sort(jsonValues);

                // The sorted key list, which still includes "liga", is handed to inicializaSpinner
                // through this field.
                timesArray = new JSONArray (jsonValues);
                inicializaSpinner();
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void inicializaSpinner(){
        final Spinner dropdown = (Spinner) findViewById(R.id.dash_team_spinner);

        // Sized one short of the key count, so the file is expected to hold exactly one "liga" key
        // beside the team keys.
        timesArrayStr = new String[timesArray.length() - 1];
        int index = 0;
        for (int i = 0; i < timesArray.length(); i++) {
            // "liga" holds the league-wide averages, not a team, so it is left out of the list.
            if (!timesArray.optString(i).equals("liga")) {
                timesArrayStr[index] = timesArray.optString(i, "");
                index += 1;
            }
        }

        // The favourite is looked up by saved name because its stored position can point to
        // another team once the key set changes.
        int favPos = Arrays.asList(timesArrayStr).indexOf(getSharedPreferences("PrefsPred", Context.MODE_PRIVATE).getString("time", ""));
        if (favPos >= 0) {
            // Follow the favourite only if the user was still viewing it; a team chosen by hand
            // stays selected across reloads.
            if (timeSelected == favTime) timeSelected = favPos;
            favTime = favPos;
        }

        // A new adapter each time, so the list always matches the freshly sorted array.
        dropdown.setAdapter(new TeamSpinnerAdapter(Dashboard.this, R.layout.custom_spinner, timesArrayStr));
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // timeSelectedStr must be set before carregaValores, which looks the team up by
                // this name.
                timeSelected = position;
                timeSelectedStr = timesArrayStr[position];
                // Example: favourite at position 3 and the user picks 3, so the filled star shows;
                // picking 5 shows the empty star.
                if (favTime == timeSelected) {
                    btnFavorito.setImageDrawable(ContextCompat.getDrawable(Dashboard.this, R.drawable.fav_sel));
                } else {
                    btnFavorito.setImageDrawable(ContextCompat.getDrawable(Dashboard.this, R.drawable.fav_not_sel));
                }
                carregaValores();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting the position fires onItemSelected, which sets timeSelectedStr and fills the
        // views; that listener is the only path into carregaValores.
        dropdown.setSelection(timeSelected);
    }

    void carregaValores(){
        try {
            // If the lookup throws, jsonTime keeps the previously shown team's object and the
            // method goes on with it.
            jsonTime = jsonObject.getJSONObject(timeSelectedStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first entry of "champion" drives the champion bar; a missing entry reads as 0.0.
        float championVal = (float) jsonTime.optJSONArray("champion").optDouble(0, 0.0);
        String pontosStr = jsonTime.optJSONObject("classifica").optString("pts", "0");
        String vitoriasStr = jsonTime.optJSONObject("classifica").optString("v", "0");
        String jogosStr = jsonTime.optJSONObject("classifica").optString("j", "0");
        // "j", "v" and "pts" are stored as strings and parsed here; a non-numeric value throws
        // NumberFormatException.
        int jogos = Integer.parseInt(jogosStr);
        int vitorias = Integer.parseInt(vitoriasStr);
        int pontos = Integer.parseInt(pontosStr);
        // Share of the maximum points, three per game: 20 points from 10 games gives 20 / 30 =
        // 0.667, shown as 66%.
        float aprovPts = (float)pontos / (jogos  * 3);
        float aprovVit = (float)vitorias / jogos;
        float cleaguePred = 0.0F;

        pontosText.setText (pontosStr + getResources().getString(R.string.pts).toLowerCase());
        vitoriasText.setText (vitoriasStr + getResources().getString(R.string.v).toLowerCase());

        // Values are scaled to 0–100 because the bars and labels work in whole percent.
        ProgressBarAnimation anim = new ProgressBarAnimation(0, aprovPts * 100, pbPontos, pontosPctText);
        anim.setDuration(1500);
        pbPontos.startAnimation(anim);

        anim = new ProgressBarAnimation(0, aprovVit * 100, pbVitorias, vitoriasPctText);
        anim.setDuration(1500);
        pbVitorias.startAnimation(anim);

        // Champions League chance: sum of the first three positions
        for (int i = 0; i < Confs.LAST_CL_CLASS; i++){
            // Each entry is treated as a probability and added up, so summing N entries gives the
            // chance of finishing in any of those N places.
            cleaguePred += (float) jsonTime.optJSONArray("champion").optDouble(i, 0.0);
        }

        anim = new ProgressBarAnimation(0, championVal * 100, pbChampion, championText);
        anim.setDuration(1500);
        pbChampion.startAnimation(anim);

        anim = new ProgressBarAnimation(0, cleaguePred * 100, pbCL, clText);
        anim.setDuration(1500);
        pbCL.startAnimation(anim);

        posStandingText.setText (jsonTime.optJSONObject("classifica").optString("pos",""));
        posNextStandText.setText (jsonTime.optString("classificaNext","") + getResources().getString(R.string.pts).toLowerCase()+")");
        posLastStandText.setText (jsonTime.optString("classificaLast","") + getResources().getString(R.string.pts).toLowerCase()+")");
        nextGameHomeText.setText(jsonTime.optJSONObject("next").optString("home", ""));
        nextGameAwayText.setText (jsonTime.optJSONObject("next").optString("away",""));

        PredictorCalc calc = new PredictorCalc();
        // fah and fdh come from the home team's own object and faa and fda from the away team's; a
        // missing value defaults to 1.0.
        double fah = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("home")).optDouble("fah",1.0);
        double fdh = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("home")).optDouble("fdh",1.0);
        double faa = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("away")).optDouble("faa",1.0);
        double fda = jsonObject.optJSONObject(jsonTime.optJSONObject("next").optString("away")).optDouble("fda",1.0);
        // gpht and gcht are league-wide values from the "liga" object, which is why that key stays
        // in jsonObject but not in the spinner.
        double gpht = jsonObject.optJSONObject("liga").optDouble("gpht",1.0);
        double gcht = jsonObject.optJSONObject("liga").optDouble("gcht",1.0);
        // The returned object is read through its "win", "draw" and "lose" keys, taken as the home
        // side's outcomes.
        JSONObject predJson = calc.predictorCalcSimple(fah, fdh, faa, fda, gpht, gcht);
        float pctHome = (float)predJson.optDouble("win");
        float pctDraw = (float)predJson.optDouble("draw");
        float pctAway = (float)predJson.optDouble("lose");

        // The cast truncates, so 0.456 shows as 45%, and the three labels may add up to less than
        // 100%.
        nextGamePredHomeText.setText ((int)(pctHome * 100) + "%");
        // Width 0 with these weights sizes each label in proportion to its chance: 0.45, 0.25 and
        // 0.30 give 45%, 25% and 30% of the row.
        nextGamePredHomeText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctHome));
        nextGamePredDrawText.setText ((int)(pctDraw * 100) + "%");
        nextGamePredDrawText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctDraw));
        nextGamePredAwayText.setText ((int)(pctAway * 100) + "%");
        nextGamePredAwayText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, pctAway));

        // Primary progress covers the home win and secondary progress home plus draw: 0.45 and
        // 0.25 give 45 and 70, leaving the last 30 as the away share.
        pbNextGame.setProgress((int)(pctHome * 100));
        pbNextGame.setSecondaryProgress((int)((pctDraw + pctHome) * 100));
    }

    public void defineFavorito(View v){
        SharedPreferences prefs = getSharedPreferences("PrefsPred", Context.MODE_PRIVATE);

        // Only a change is stored; choosing the current favourite again does nothing, and nothing
        // here clears a favourite.
        if (favTime != timeSelected) {
            SharedPreferences.Editor edit = prefs.edit();

            // Both the position and the name are saved, because inicializaSpinner finds the
            // favourite again by name after the list changes.
            edit.putInt("timeID", timeSelected);
            edit.putString("time", timeSelectedStr);
            edit.commit();

            favTime = timeSelected;
            btnFavorito.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fav_sel));
        }
    }

    /**
     * Rows are always built with fresh views and their text comes from the activity's
     * timesArrayStr, so the adapter must be created after that array is filled.
     */
    public class TeamSpinnerAdapter extends ArrayAdapter{
        public TeamSpinnerAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; a new row is inflated on every call.
            View layout=getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
            TextView tvSpinner = (TextView)layout.findViewById(R.id._customSpinnerSelText);
            // The closed spinner shows custom_spinner and the open list custom_dropdown, both
            // reading the same array position.
            tvSpinner.setText(timesArrayStr[position]);
            return layout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View layout = getLayoutInflater().inflate(R.layout.custom_dropdown, parent, false);
            TextView tvSpinner = (TextView)layout.findViewById(R.id._customSpinnerText);
            tvSpinner.setText(timesArrayStr[position]);
            return layout;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, convertView, parent);
        }
    }

    /**
     * Animates a bar from one percent to another, setting the label at every frame; values under 1
     * get a fixed label.
     */
    private class ProgressBarAnimation extends Animation {
        private ProgressBar pb;
        private TextView tv;
        private float from;
        private float to;
        private String textZero;
        private boolean toZero;

        public ProgressBarAnimation(float from, float to, ProgressBar pb, TextView tv) {
            this.from = from;
            this.to = to;
            this.pb = pb;
            this.tv = tv;
            // Example: to = 0.4 shows "~0%" and raises the bar target to 1 so a sliver stays
            // visible; to = 0 shows "0%" and the bar stays empty.
            if (to < 1 ) {
                this.toZero = true;
                if (to == 0){
                    this.textZero = "0%";
                }  else  {
                    this.textZero = "~0%";
                    this.to = 1;
                }
            }

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear mix by the animation's fraction: from 0 to 66.7 at fraction 0.5 gives 33.35,
            // shown as 33%.
            float value = from + (to - from) * interpolatedTime;
            String prg = (int)value + "%";
            pb.setProgress((int)value);
            // For values under 1 the fixed label is set on every frame instead of the climbing
            // number.
            if (toZero) {
                tv.setText(textZero);
            }  else {
                tv.setText(prg);
            }
        }
    }

    /**
     * Downloads one URL into the app's private files and returns null on success or an error
     * string; onPostExecute reloads only on null.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String>{
        private Context context;

         public DownloadTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows for the whole download and is hidden in onPostExecute, whatever
            // the result.
            progress.setVisibility(View.VISIBLE);

        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            progress.setVisibility(View.INVISIBLE);
            // On null the new file is on disk, and readFile reparses it only if its text changed.
            if (result == null) {
                readFile();
            }
        }

        @Override
        @SuppressLint("Wakelock")
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;

            // A partial wake lock keeps the CPU on so the download can finish with the screen off;
            // the outer finally releases it on every return path.
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();

            String fileName;
            FileOutputStream out = null;

            try {
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // A status other than 200 returns early with a message, and the cached file
                    // stays as it was.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    }

                    // getContentLength returns -1 when the length is unknown, in which case no
                    // progress is published.
                    int fileLength = connection.getContentLength();
                    input = connection.getInputStream();
                    // The local file name is the last URL path segment, which must match the name
                    // readFile opens, "dashboard.json". It is replaced only once the whole copy has
                    // arrived.
                    fileName = sUrl[0].substring (sUrl[0].lastIndexOf('/') + 1);
                    out = openFileOutput (fileName + ".tmp", Context.MODE_PRIVATE);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // Long arithmetic prevents overflow: 2048 of 8192 bytes gives 2048 * 100 /
                        // 8192 = 25.
                        if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));

                        out.write(data, 0, count);
                    }
                    // The stream is closed before the rename so the whole file is written; the
                    // second close in finally is then harmless.
                    out.close();
                    // Writing to ".tmp" first means a failed transfer never leaves a partial file
                    // where readFile looks.
                    getFileStreamPath(fileName + ".tmp").renameTo(getFileStreamPath(fileName));
                } catch (Exception e) {
                    // Any failure becomes a string result, so onPostExecute skips the reload and
                    // keeps the cached data.
                    return e.toString();
                } finally {
                    try {
                        // Close errors are swallowed so the connection is still disconnected and
                        // the result is not changed.
                        if (out != null) out.close();
                        if (input != null) input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null) connection.disconnect();
                }
            } finally {
                wl.release();
            }
            // Reached only after a complete copy and rename; null tells onPostExecute to reload.
            return null;
        }
    }
}
