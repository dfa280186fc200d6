/*
 * Checks that the forecast list shows, for each cached live match, the chances PredictorCalc gives
 * for that pairing. It also checks PredictorCalc itself: chances summing to one, chances following
 * the attack factor, the simple and full forms agreeing, and a score table sorted from likeliest
 * down.
 */
package com.dravovia.frenchfootball;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The forecast list, and the PredictorCalc rules that it and the dashboard rest on. */
public class ForecastTest extends AppTest {

    /**
     * Truncates in double, as the forecast list does, so expected and shown texts agree.
     */
    static String pct(JSONObject forecast, String key) {
        return (int) (forecast.optDouble(key) * 100) + "%";
    }

    @Test
    public void listShowsEachLiveMatchWithItsForecast() throws Exception {
        cache("dashboard.json", DashboardTest.DASHBOARD);
        cache("live.json", "[{'home':'Paris','away':'Lyon'},{'home':'Lyon','away':'Paris'}]");
        MatchesPredictor screen = start(MatchesPredictor.class);
        assertEquals(2, rows(screen, R.id.list_predictor));

        PredictorCalc calc = new PredictorCalc();
        JSONObject parisLyon = calc.predictorCalcSimple(1.5, 0.8, 1.2, 1.1, 1.4, 1.1);
        // Lyon at home: its home factors 1.1 and 1.0 against Paris's away factors 1.3 and 0.9,
        // with the league's 1.4 and 1.1.
        JSONObject lyonParis = calc.predictorCalcSimple(1.1, 1.0, 1.3, 0.9, 1.4, 1.1);
        assertEquals(asList("Paris", pct(parisLyon, "win"), pct(parisLyon, "draw"), pct(parisLyon, "lose"), "Lyon"),
                row(screen, R.id.list_predictor, 0));
        assertEquals(asList("Lyon", pct(lyonParis, "win"), pct(lyonParis, "draw"), pct(lyonParis, "lose"), "Paris"),
                row(screen, R.id.list_predictor, 1));
    }

    @Test
    public void chancesAddUpAndFollowTheFactors() throws Exception {
        PredictorCalc calc = new PredictorCalc();
        JSONObject even = calc.predictorCalc(1, 1, 1, 1, 1.4, 1.1);
        assertEquals(1.0, even.getDouble("win") + even.getDouble("draw") + even.getDouble("lose"), 1e-9);

        // Raising only the first factor from 1 to 1.5 must raise the home chance and lower the
        // away chance.
        JSONObject stronger = calc.predictorCalcSimple(1.5, 1, 1, 1, 1.4, 1.1);
        assertTrue(stronger.getDouble("win") > even.getDouble("win"));
        assertTrue(stronger.getDouble("lose") < even.getDouble("lose"));
        // With even factors, the simple form must give the full form's home chance to within
        // 1e-12.
        assertEquals(even.getDouble("win"), calc.predictorCalcSimple(1, 1, 1, 1, 1.4, 1.1).getDouble("win"), 1e-12);
    }

    @Test
    public void scoresComeMostLikelyFirstWithTheTailLabelled() throws Exception {
        @SuppressWarnings("unchecked")
        List<PredictorCalc.Placares> scores = (List<PredictorCalc.Placares>)
                new PredictorCalc().predictorCalc(1, 1, 1, 1, 1.4, 1.1).get("resultadosOrdenados");
        // Six home outcomes by six away: 0 to 4 goals and a "+5" tail on each side, which the
        // label check below confirms.
        assertEquals(36, scores.size());
        // 1.4 home goals expected against 1.1 away: one goal each is the likeliest score.
        assertEquals("1:1", scores.get(0).getPlacar());
        for (int i = 1; i < scores.size(); i++) {
            assertTrue(scores.get(i - 1).getPct() >= scores.get(i).getPct());
        }
        List<String> labels = new ArrayList<String>();
        for (PredictorCalc.Placares score : scores) {
            labels.add(score.getPlacar());
        }
        assertTrue(labels.containsAll(asList("+5:+5", "+5:0", "0:+5", "4:4")));
    }
}
