package com.dravovia.frenchfootball;

import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows the league table from classifica.json. Like Artilharia, it shows the cached copy first, then
 * refreshes it in the background when a network connection is available.
 */
public class Standing extends Artilharia {

    public Standing() {
        // These choose this screen's layout, progress bar and file. They are set in the
        // constructor, before any lifecycle callback runs.
        layoutId = R.layout.activity_standing;
        progressId = R.id.progressStanding;
        fileName = Confs.FILE_CLASS;
    }

    @Override
    public void loadList(List<JSONObject> grupo, int pos) {
        // Each call makes a new adapter, so the zone colours are drawn again from the new list.
        CustomStanding adapter = new CustomStanding(this, grupo, pos);
        ListView lv = (ListView) findViewById(R.id.list_standing);
        lv.setAdapter(adapter);
    }
}
