/*
 * Turns team factors from the dashboard JSON into win, draw and lose probabilities, using
 * independent Poisson distributions for home and away goals. readFile must be called first to load
 * jsonObject. predictorForTeams then takes the home team's fah and fdh, the away team's faa and
 * fda, and the league's gpht and gcht, and passes them to predictorCalcSimple. predictorCalc
 * computes the same three totals and also ranks every scoreline by probability.
 */
package com.dravovia.frenchfootball;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictorCalc {

    /**
     * Goal counts 0 to maxGols-1 each get their own Poisson probability, and one extra bucket
     * holds maxGols or more. Each side therefore has maxGols+1 entries, which is 6 with the
     * default.
     */
    int maxGols = 5;
    JSONObject jsonObject;

    /**
     * One scoreline and its probability. Ordering uses pct only, so sorting with reverseOrder puts
     * the likeliest score first.
     */
    public class Placares implements Comparable<Placares> {

        private String placar;
        private Double pct;

        @Override
        public int compareTo(Placares o) {
            return this.pct.compareTo(o.pct);
        }

        public String getPlacar() {
            return this.placar;
        }

        public Double getPct() {
            return this.pct;
        }
    }

    /**
     * Returns valor! as a double, with 0 or negative input giving 1. It serves as the Poisson
     * denominator, where g stays below maxGols.
     */
    public double calculateFatorial(int valor) {
        double resultado = 1;
        for (int i = 1; i <= valor; i++) {
            resultado *= i;
        }
        return resultado;
    }

    /**
     * Parse failures are only printed, which leaves jsonObject as it was (null if it was never
     * loaded).
     */
    public void readFile(Context ctx) {
        String jsonStr = FileUtil.openFile(Confs.FILE_DASHBOARD, ctx);
        try {
            jsonObject = new JSONObject(jsonStr);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requires readFile to have run and the JSON to hold objects under home, away and liga. Absent
     * numeric keys default to 1.0, which leaves the products unchanged.
     */
    public JSONObject predictorForTeams(String home, String away) {
        double fah = jsonObject.optJSONObject(home).optDouble("fah", 1.0d);
        double fdh = jsonObject.optJSONObject(home).optDouble("fdh", 1.0d);
        double faa = jsonObject.optJSONObject(away).optDouble("faa", 1.0d);
        double fda = jsonObject.optJSONObject(away).optDouble("fda", 1.0d);
        double gpht = jsonObject.optJSONObject("liga").optDouble("gpht", 1.0d);
        double gcht = jsonObject.optJSONObject("liga").optDouble("gcht", 1.0d);
        return predictorCalcSimple(fah, fdh, faa, fda, gpht, gcht);
    }

    public JSONObject predictorCalc(double fah, double fdh, double faa, double fda, double gpht, double gcht) {
        // Expected goals for each side: for example, fah 1.2, fda 0.9 and gpht 1.5 give yh = 1.62.
        double yh = fah * fda * gpht;
        double ya = faa * fdh * gcht;

        ArrayList<Double> homeGolsArray = new ArrayList<Double>();
        ArrayList<Double> awayGolsArray = new ArrayList<Double>();

        double plusScoreH = 1;
        double plusScoreA = 1;

        for (int g = 0; g < maxGols; g++) {
            // P(g) = e^-y * y^g / g!. For y = 1.0 the entries for 0 to 4 goals are about 0.368,
            // 0.368, 0.184, 0.061 and 0.015.
            double poissonH = (Math.exp(-yh) * Math.pow(yh, g)) / calculateFatorial(g);
            double poissonA = (Math.exp(-ya) * Math.pow(ya, g)) / calculateFatorial(g);
            homeGolsArray.add(poissonH);
            awayGolsArray.add(poissonA);
            plusScoreH -= poissonH;
            plusScoreA -= poissonA;
            Log.d("Teste", "Gols: " + Integer.toString(g) + " PH: " + Double.toString(poissonH));
        }
        // The leftover mass becomes the maxGols-or-more bucket, so each array sums to 1; for y =
        // 1.0 that bucket is about 0.004.
        homeGolsArray.add(plusScoreH);
        awayGolsArray.add(plusScoreA);

        double pctGH = 0, pctGA = 0, pctEqual = 0;
        ArrayList<Placares> placarArray = new ArrayList<Placares>();
        for (int h = 0; h < homeGolsArray.size(); h++) {
            double pctHome = homeGolsArray.get(h);
            for (int a = 0; a < awayGolsArray.size(); a++) {
                double pctAway = awayGolsArray.get(a);
                // Goals are treated as independent, so a scoreline's chance is the product of the
                // two entries. Diagonal cells add to draw, h > a adds to win and h < a adds to
                // lose, so the three totals sum to 1.
                double pctPlacar = pctHome * pctAway;
                if (h == a) {
                    pctEqual += pctPlacar;
                } else if (h > a) {
                    pctGH += pctPlacar;
                } else {
                    pctGA += pctPlacar;
                }
                String gH = Integer.toString(h);
                String gA = Integer.toString(a);
                // The last bucket's index equals maxGols, so its label gets a plus, for example
                // +5:2.
                if (a == maxGols)
                    gA = "+" + gA;
                if (h == maxGols)
                    gH = "+" + gH;
                String placarStr = gH + ":" + gA;
                Placares placar = new Placares();
                placar.pct = pctPlacar;
                placar.placar = placarStr;
                placarArray.add(placar);
            }
        }
        Collections.sort(placarArray, Collections.reverseOrder());

        JSONObject finalPredictor = new JSONObject();
        try {
            finalPredictor.put("win", pctGH);
            finalPredictor.put("draw", pctEqual);
            finalPredictor.put("lose", pctGA);
            // The sorted list of Placares objects is stored as is under resultadosOrdenados.
            finalPredictor.put("resultadosOrdenados", placarArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalPredictor;
    }

    /**
     * Computes the same win, draw and lose totals as predictorCalc, without building, labelling or
     * sorting scorelines.
     */
    public JSONObject predictorCalcSimple(double fah, double fdh, double faa, double fda, double gpht, double gcht) {
        double yh = fah * fda * gpht;
        double ya = faa * fdh * gcht;

        ArrayList<Double> homeGolsArray = new ArrayList<Double>();
        ArrayList<Double> awayGolsArray = new ArrayList<Double>();

        double plusScoreH = 1;
        double plusScoreA = 1;

        for (int g = 0; g < maxGols; g++) {
            double poissonH = (Math.exp(-yh) * Math.pow(yh, g)) / calculateFatorial(g);
            double poissonA = (Math.exp(-ya) * Math.pow(ya, g)) / calculateFatorial(g);
            homeGolsArray.add(poissonH);
            awayGolsArray.add(poissonA);
            plusScoreH -= poissonH;
            plusScoreA -= poissonA;
        }
        homeGolsArray.add(plusScoreH);
        awayGolsArray.add(plusScoreA);

        double pctGH = 0, pctGA = 0, pctEqual = 0;
        for (int h = 0; h < homeGolsArray.size(); h++) {
            double pctHome = homeGolsArray.get(h);
            for (int a = 0; a < awayGolsArray.size(); a++) {
                double pctAway = awayGolsArray.get(a);
                double pctPlacar = pctHome * pctAway;
                if (h == a) {
                    pctEqual += pctPlacar;
                } else if (h > a) {
                    pctGH += pctPlacar;
                } else {
                    pctGA += pctPlacar;
                }
            }
        }

        JSONObject finalPredictor = new JSONObject();
        try {
            finalPredictor.put("win", pctGH);
            finalPredictor.put("draw", pctEqual);
            finalPredictor.put("lose", pctGA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalPredictor;
    }

}
