package com.dravovia.frenchfootball;

import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows the fixtures from jogos.json. Like Artilharia, it shows the cached copy first, then
 * refreshes it in the background when a network connection is available.
 */
public class Matches extends Artilharia {

    public Matches() {
        // These choose this screen's layout, progress bar and file. They are set in the
        // constructor, before any lifecycle callback runs.
        layoutId = R.layout.activity_matches;
        progressId = R.id.progressMatches;
        fileName = Confs.FILE_MATCHES;
    }

    @Override
    public void loadList(List<JSONObject> grupo, int pos) {
        // Each call makes a new adapter, which also builds new date formats.
        CustomMatches adapter = new CustomMatches(this, grupo, pos);
        ListView lv = (ListView) findViewById(R.id.list_matches);
        lv.setAdapter(adapter);
    }
}
