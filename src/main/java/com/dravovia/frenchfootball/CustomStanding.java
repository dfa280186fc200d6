/*
 * Binds each league table row. The five fields are shown as text, with "-" for any the row lacks,
 * and the row's background is coloured by its position. getView inflates a row only when no
 * recycled one is given, keeping its TextViews in a ViewHolder stored as the view's tag. It then
 * rebinds all texts and the colour on each call.
 */
package com.dravovia.frenchfootball;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the league table rows; each JSONObject holds "pos", "t", "j", "v" and "pts" fields.
 * Rows up to Confs.LAST_CL_CLASS and from Confs.FIRST_RELEGATION on get their zone's colour.
 */
public class CustomStanding extends ArrayAdapter<JSONObject> {
    private final Activity context;
    private List<JSONObject> elements = new ArrayList<JSONObject>();

    public CustomStanding(Activity cont, List<JSONObject> objects, int pos){
        super(cont, R.layout.list_standing, objects);
        this.context = cont;
        this.elements = objects;
    }

    @Override
    public JSONObject getItem(int index){
        return elements.get(index);
    }

    static class ViewHolder{
        TextView pos, time, jogos, vitorias, pontos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        ViewHolder holder;

        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_standing, null, false);

            holder = new ViewHolder();
            holder.pos = (TextView) view.findViewById(R.id.stand_list_textPos);
            holder.time = (TextView) view.findViewById(R.id.stand_list_textTeam);
            holder.jogos = (TextView) view.findViewById(R.id.stand_list_textJogos);
            holder.vitorias = (TextView) view.findViewById(R.id.stand_list_textVitorias);
            holder.pontos = (TextView) view.findViewById(R.id.stand_list_textPontos);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        JSONObject item = getItem(position);
        // optString turns a number into its text, so a position of 3 and one of "3" both show "3".
        holder.pos.setText(item.optString("pos", "-"));
        holder.time.setText(item.optString("t", "-"));
        holder.jogos.setText(item.optString("j", "-"));
        holder.vitorias.setText(item.optString("v", "-"));
        holder.pontos.setText(item.optString("pts", "-"));

        // The background is set on every call, since a recycled row may come from another zone.
        int pos = item.optInt("pos", 0);
        if (pos > 0 && pos <= Confs.LAST_CL_CLASS) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.zone_cl));
        } else if (pos >= Confs.FIRST_RELEGATION) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.zone_relegation));
        } else {
            // Colour 0 is fully transparent, so mid-table rows show whatever lies behind them.
            // ListScreensTest expects positions 3 and 19 coloured, and 4 and 18 left this way.
            view.setBackgroundColor(0);
        }

        return view;
    }
}
