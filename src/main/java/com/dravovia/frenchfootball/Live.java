package com.dravovia.frenchfootball;

import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows the live scores from live.json. Like Artilharia, it shows the cached copy first, then
 * refreshes it in the background when a network connection is available.
 */
public class Live extends Artilharia {

    public Live() {
        // These three fields pick this screen's layout, progress bar and cached file. The
        // constructor sets them before any lifecycle callback runs.
        layoutId = R.layout.activity_live;
        progressId = R.id.progressLive;
        fileName = Confs.FILE_LIVE;
    }

    @Override
    public void loadList(List<JSONObject> grupo, int pos) {
        // A new adapter is made on every call, so a refreshed list replaces the old one.
        CustomLive adapter = new CustomLive(this, grupo, pos);
        ListView lv = (ListView) findViewById(R.id.list_live);
        lv.setAdapter(adapter);
    }
}
