/*
 * Fills the forecast list. Each row shows a match's two teams and the home, draw and away chances
 * that PredictorCalc works out for that pairing from dashboard.json. The constructor loads the
 * calculator once. getView then reuses recycled rows through a ViewHolder kept in the view's tag,
 * and asks the calculator afresh for every row it binds.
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

/**
 * Adapter for the forecast rows; each JSONObject is a match of live.json, and its home, draw and
 * away chances come from PredictorCalc on dashboard.json.
 */
public class CustomPredictor extends ArrayAdapter<JSONObject> {
    private final Activity context;
    private List<JSONObject> elements = new ArrayList<JSONObject>();
    private PredictorCalc calc = new PredictorCalc();

    public CustomPredictor(Activity cont, List<JSONObject> objects, int pos){
        super(cont, R.layout.list_predictor, objects);
        this.context = cont;
        this.elements = objects;
        // dashboard.json is read once per adapter, not once per row.
        calc.readFile(cont);
    }

    @Override
    public JSONObject getItem(int index){
        return elements.get(index);
    }

    /**
     * Holds the row's five TextViews so a recycled row skips findViewById. In the layout they read
     * home team, home chance, draw chance, away chance, away team, which is the order ForecastTest
     * checks.
     */
    static class ViewHolder{
        TextView team1, team2, pctHome, pctDraw, pctAway;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        ViewHolder holder;

        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_predictor, null, false);

            holder = new ViewHolder();
            holder.team1 = (TextView) view.findViewById(R.id.pred_list_textTeam1);
            holder.team2 = (TextView) view.findViewById(R.id.pred_list_textTeam2);
            holder.pctHome = (TextView) view.findViewById(R.id.pred_list_textPctHome);
            holder.pctDraw = (TextView) view.findViewById(R.id.pred_list_textPctDraw);
            holder.pctAway = (TextView) view.findViewById(R.id.pred_list_textPctAway);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject item = getItem(position);
        String home = item.optString("home", "");
        String away = item.optString("away", "");
        holder.team1.setText(home);
        holder.team2.setText(away);
        // Whole percentages, truncated as the Dashboard shows its next match.
        JSONObject predJson = calc.predictorForTeams(home, away);
        // optDouble gives NaN for a key the result lacks, and casting NaN to int yields 0, so a
        // missing chance shows as 0%. A chance of 0.456 shows as 45%.
        holder.pctHome.setText((int)(predJson.optDouble("win") * 100) + "%");
        holder.pctDraw.setText((int)(predJson.optDouble("draw") * 100) + "%");
        holder.pctAway.setText((int)(predJson.optDouble("lose") * 100) + "%");

        return view;
    }
}
