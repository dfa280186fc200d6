/*
 * Checks the Dashboard screen end to end under Robolectric: that the launcher opens it, that it
 * downloads its data with no Wi-Fi, and that the selected team's figures and next-match forecast
 * come out of the DASHBOARD fixture. It also checks that the favourite team survives a restart
 * through shared preferences, and that the menu reaches every screen. Tests that start from a
 * cached dashboard.json see it at once; tests that only serve it must idle the main looper until
 * the download lands.
 */
package com.dravovia.frenchfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTest {

    /**
     * Two teams plus the "liga" league averages. Lyon's table figures are strings and Paris's are
     * numbers, so both forms get read. The expected figures follow from it: 30 points of the 45
     * possible in 15 games gives 66% after truncation, 9 wins of 15 gives 60%, and the champion
     * entries give 30% for the first and 90% for all three added.
     */
    static final String DASHBOARD = "{'liga':{'gpht':1.4,'gcht':1.1},"
            + "'Paris':{'fah':1.5,'fdh':0.8,'faa':1.3,'fda':0.9,'champion':[0.6,0.3,0.1],"
            + "'classifica':{'pos':1,'pts':35,'v':11,'j':15},'classificaNext':'1 (35','classificaLast':'2 (30',"
            + "'next':{'home':'Paris','away':'Lyon'}},"
            + "'Lyon':{'fah':1.1,'fdh':1.0,'faa':1.2,'fda':1.1,'champion':[0.3,0.4,0.2],"
            + "'classifica':{'pos':'2','pts':'30','v':'9','j':'15'},'classificaNext':'1 (35','classificaLast':'3 (24',"
            + "'next':{'home':'Paris','away':'Lyon'}}}";

    @Test
    public void launcherStartsTheDashboardWithActionBarAndBanner() {
        // The launch intent is resolved from the app's manifest, so this checks that Dashboard is
        // the launcher activity.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(Dashboard.class.getName(), launch.getComponent().getClassName());

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, launch).setup().get();
        assertTrue(dashboard.getSupportActionBar().isShowing());
        LinearLayout ads = (LinearLayout) dashboard.findViewById(R.id.linear_ads);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void startsAndDownloadsOverMobileDataOnADeviceWithoutWifi() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi network info registered, the screen must still find a connection and
        // download. Nothing is cached here, so 30pts can only appear once dashboard.json has
        // arrived.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        serve("dashboard.json", DASHBOARD);
        Dashboard dashboard = start(Dashboard.class);
        waitFor(() -> text(dashboard, R.id.dashTextPontos).equals("30pts"));
    }

    @Test
    public void showsTheSelectedTeamAndItsNextMatch() throws Exception {
        cache("dashboard.json", DASHBOARD);
        Dashboard dashboard = start(Dashboard.class);
        // The bars' labels follow a 1.5 s animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Sorted, "liga" left out: Lyon comes first and is shown.
        Spinner spinner = (Spinner) dashboard.findViewById(R.id.dash_team_spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("Lyon", spinner.getSelectedItem());
        assertEquals("30pts", text(dashboard, R.id.dashTextPontos));
        assertEquals("9w", text(dashboard, R.id.dashTextVitorias));
        assertEquals("66%", text(dashboard, R.id.dashTextPontosPct));
        assertEquals("60%", text(dashboard, R.id.dashTextPontosVit));
        assertEquals("30%", text(dashboard, R.id.dashTextPredChamp));
        assertEquals("90%", text(dashboard, R.id.dashTextCL));
        assertEquals("2", text(dashboard, R.id.dashTextClassPos));
        assertEquals("1 (35pts)", text(dashboard, R.id.dashTextClassPosSup));
        assertEquals("3 (24pts)", text(dashboard, R.id.dashTextClassPosInf));
        assertEquals("Paris", text(dashboard, R.id.dash_text_PJ_home));
        assertEquals("Lyon", text(dashboard, R.id.dash_text_PJ_away));

        // Paris's home factors against Lyon's away factors.
        JSONObject forecast = new PredictorCalc().predictorCalcSimple(1.5, 0.8, 1.2, 1.1, 1.4, 1.1);
        // Each chance goes through float before being truncated to a whole percent, and the
        // expected texts are built that same way.
        int home = (int) ((float) forecast.getDouble("win") * 100);
        int draw = (int) ((float) forecast.getDouble("draw") * 100);
        assertEquals(home + "%", text(dashboard, R.id.dashTextNextJgPctT1));
        assertEquals(draw + "%", text(dashboard, R.id.dashTextNextJgPctEmp));
        assertEquals((int) ((float) forecast.getDouble("lose") * 100) + "%", text(dashboard, R.id.dashTextNextJgPctT2));
        ProgressBar nextGame = (ProgressBar) dashboard.findViewById(R.id.dash_progressPredNextGame);
        assertEquals(home, nextGame.getProgress());
        // Secondary progress is checked only as a lower bound: it must cover at least the home and
        // draw shares together.
        assertTrue(nextGame.getSecondaryProgress() >= home + draw);
    }

    @Test
    public void favouriteIsStoredAndSelectedAtTheNextStart() throws Exception {
        cache("dashboard.json", DASHBOARD);
        Dashboard dashboard = start(Dashboard.class);
        Spinner spinner = (Spinner) dashboard.findViewById(R.id.dash_team_spinner);
        ImageButton star = (ImageButton) dashboard.findViewById(R.id.dash_button_fav);
        // Index 1 is Paris, since the list is sorted. Idling lets the selection listener run
        // before the star is checked.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertStar("fav_not_sel", R.drawable.fav_not_sel, star);

        star.performClick();
        SharedPreferences prefs = context().getSharedPreferences("PrefsPred", Context.MODE_PRIVATE);
        // Clicking the star stores both the spinner index and the team name.
        assertEquals(1, prefs.getInt("timeID", 0));
        assertEquals("Paris", prefs.getString("time", ""));
        assertStar("fav_sel", R.drawable.fav_sel, star);

        // A second start reads the stored favourite and selects Paris, whose 35 points come from
        // its numeric fields.
        Dashboard next = start(Dashboard.class);
        assertEquals("Paris", ((Spinner) next.findViewById(R.id.dash_team_spinner)).getSelectedItem());
        assertEquals("35pts", text(next, R.id.dashTextPontos));
        assertStar("fav_sel", R.drawable.fav_sel, (ImageButton) next.findViewById(R.id.dash_button_fav));
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so comparing states tells which
     * star image the button shows. The name only labels a failure.
     */
    static void assertStar(String name, int drawable, ImageButton star) {
        assertEquals(name, ContextCompat.getDrawable(context(), drawable).getConstantState(),
                star.getDrawable().getConstantState());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        int[] items = {R.id.action_standing, R.id.action_matches, R.id.action_live, R.id.action_artilharia,
                R.id.action_dashboard, R.id.action_predictor};
        Class<?>[] screens = {Standing.class, Matches.class, Live.class, Artilharia.class,
                Dashboard.class, MatchesPredictor.class};
        // Each screen that has the menu is started and every item is clicked.
        // getNextStartedActivity takes each intent off the queue, so each click is checked against
        // the intent it started.
        for (Class<?> from : new Class<?>[] {Dashboard.class, Artilharia.class, MatchesPredictor.class}) {
            Activity activity = start(from.asSubclass(Activity.class));
            for (int i = 0; i < items.length; i++) {
                shadowOf(activity).clickMenuItem(items[i]);
                assertEquals(from + " item " + i, screens[i].getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
