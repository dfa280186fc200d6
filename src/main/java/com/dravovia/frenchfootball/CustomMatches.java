package com.dravovia.frenchfootball;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Adapter for the fixture rows; each JSONObject holds "home", "away", "placar" and "date" fields.
 * The feed's kick-off, in Confs.DATE_TIMEZONE, is shown in the device's own time zone.
 */
public class CustomMatches extends ArrayAdapter<JSONObject> {
    /**
     * Kept for the adapter's life; every row's view is filled from this activity.
     */
    private final Activity context;
    private List<JSONObject> elements = new ArrayList<JSONObject>();
    private SimpleDateFormat dateIn, dateOut;

    public CustomMatches(Activity cont, List<JSONObject> objects, int pos){
        super(cont, R.layout.list_matches, objects);
        this.context = cont;
        // Held by reference: getItem reads this same list that ArrayAdapter was given.
        this.elements = objects;
        // The formats are made once per adapter; dateOut takes the device's time zone.
        dateIn = new SimpleDateFormat(Confs.DATE_FORMAT_IN);
        dateIn.setTimeZone(TimeZone.getTimeZone(Confs.DATE_TIMEZONE));
        dateOut = new SimpleDateFormat(Confs.DATE_FORMAT_OUT);
    }

    @Override
    public JSONObject getItem(int index){
        return elements.get(index);
    }

    static class ViewHolder{
        TextView team1, team2, placar, date;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        ViewHolder holder;

        // A null view means a new row; a recycled one carries its ViewHolder as its tag.
        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_matches, null, false);

            holder = new ViewHolder();
            holder.team1 = (TextView) view.findViewById(R.id.match_list_textTeam1);
            holder.team2 = (TextView) view.findViewById(R.id.match_list_textTeam2);
            holder.placar = (TextView) view.findViewById(R.id.match_list_textPlacar);
            holder.date = (TextView) view.findViewById(R.id.match_list_textDate);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject item = getItem(position);
        holder.team1.setText(item.optString("home", ""));
        holder.team2.setText(item.optString("away", ""));
        holder.placar.setText(item.optString("placar", ":"));
        // A missing "date" gives "", which never parses and so shows empty. parse reads only the
        // start of the text, so trailing characters are ignored.
        String date = item.optString("date", "");
        try {
            // The fixtures test expects "14/08/2015 - 18:30" to show as "Fri, 14 Aug. 20:30" on a
            // device in Europe/Paris.
            date = dateOut.format(dateIn.parse(date));
        } catch (ParseException e) {
            // A date that does not parse is shown as it came.
        }
        holder.date.setText(date);

        return view;
    }
}
