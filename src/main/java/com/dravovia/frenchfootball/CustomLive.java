/*
 * Adapts a list of JSONObjects to rows for live matches, showing the home and away teams, the
 * score and a status. The status text comes from the liveStatus_array string resource, indexed by
 * the item's statusID. Only statusID 1 takes the item's own "status" text instead. Row views are
 * recycled through a ViewHolder stored as the view tag.
 */
package com.dravovia.frenchfootball;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomLive extends ArrayAdapter<JSONObject> {
    private final Activity context;
    private List<JSONObject> elements = new ArrayList<JSONObject>();
    private String[] statusArray;

    public CustomLive(Activity cont, List<JSONObject> objects, int pos){
        super(cont, R.layout.list_live, objects);
        this.context = cont;
        this.elements = objects;
        // The status strings are read once per adapter, not on each getView call.
        statusArray = cont.getResources().getStringArray(R.array.liveStatus_array);
    }

    @Override
    public JSONObject getItem(int index){
        return elements.get(index);
    }

    static class ViewHolder{
        TextView team1, team2, placar, status;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        ViewHolder holder;

        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_live, null, false);


            holder = new ViewHolder();
            holder.team1 = (TextView) view.findViewById(R.id.live_list_textTeam1);
            holder.team2 = (TextView) view.findViewById(R.id.live_list_textTeam2);
            holder.placar = (TextView) view.findViewById(R.id.live_list_textPlacar);
            holder.status =  (TextView) view.findViewById(R.id.live_list_textStatus);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();

        }

//data goes from the getItem(position) to the holder widgets
        JSONObject item = getItem(position);
        holder.team1.setText(item.optString("home", ""));
        holder.team2.setText(item.optString("away", ""));
        // A missing score shows ":", and missing team names show empty text.
        holder.placar.setText(item.optString("placar",":"));
        // A missing statusID reads as 0. Any value is used directly as an array index, so it must
        // be below the resource array's length, or getView throws.
        int statusID = item.optInt("statusID", 0);
        // For statusID 1 the item's "status" text is shown, falling back to statusArray[1] when
        // the key is absent. Every other id shows only the resource string.
        if(statusID == 1)
        {
            holder.status.setText(item.optString("status", statusArray[statusID]));
        }else
        {
            holder.status.setText(statusArray[statusID]);
        }

        return view;
    }
}
