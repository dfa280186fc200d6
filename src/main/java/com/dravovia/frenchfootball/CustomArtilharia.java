/*
 * Adapts a list of JSONObjects to list rows that show a team, a player and a goal count, read from
 * the keys "t", "j" and "g". A key that is absent shows "-". Row views are recycled, and a
 * ViewHolder stored as the view tag keeps their TextViews.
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

public class CustomArtilharia extends ArrayAdapter<JSONObject> {
    private final Activity context;
    private List<JSONObject> elements = new ArrayList<JSONObject>();

    public CustomArtilharia(Activity cont, List<JSONObject> objects, int pos){
        super(cont, R.layout.list_artilharia, objects);
        this.context = cont;
        // The same list is passed to the superclass, so getItem and the adapter's count read the
        // same objects.
        this.elements = objects;
    }

    @Override
    public JSONObject getItem(int index){
        return elements.get(index);
    }

    static class ViewHolder{
        TextView time, jogador, gols;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered. Its tag then holds the holder,
        // so findViewById runs once per row view.
        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_artilharia, null, false);

            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.art_textListTeam);
            holder.jogador = (TextView) view.findViewById(R.id.art_imageListJogador);
            holder.gols = (TextView) view.findViewById(R.id.art_textListGols);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();

        }

//data goes from the getItem(position) to the holder widgets
        JSONObject item = getItem(position);
        holder.time.setText(item.optString("t", "-"));
        holder.jogador.setText(item.optString("j", "-"));
        holder.gols.setText(item.optString("g", "-"));

        return view;
    }
}
