package com.dravovia.frenchfootball;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import java.util.TimeZone;

import org.junit.Test;

/** The top-scorer, live-score, standings and fixture screens, each showing its cached file. */
public class ListScreensTest extends AppTest {

    @Test
    public void topScorersShowEachEntryWithADashForAMissingField() throws Exception {
        cache("artilharia.json", "[{'t':'Paris','j':'Mbaye','g':9},{'t':'Lyon','g':'6'}]");
        Artilharia screen = start(Artilharia.class);
        assertEquals(2, rows(screen, R.id.list_artilharia));
        assertEquals(asList("Paris", "Mbaye", "9"), row(screen, R.id.list_artilharia, 0));
        assertEquals(asList("Lyon", "-", "6"), row(screen, R.id.list_artilharia, 1));
    }

    @Test
    public void liveScoresShowTheFeedsStatusOrTheStatusName() throws Exception {
        cache("live.json", "[{'home':'Paris','away':'Lyon','placar':'2:1','statusID':1,'status':'67\\u0027'},"
                + "{'home':'Nice','away':'Rennes','placar':'1:3','statusID':'2'},"
                + "{'home':'Lille','away':'Nantes','placar':'0:0','statusID':1},"
                + "{'home':'Monaco','away':'Lens'}]");
        Live screen = start(Live.class);
        String[] status = screen.getResources().getStringArray(R.array.liveStatus_array);
        assertEquals(asList("Paris", "2:1", "Lyon", "67'"), row(screen, R.id.list_live, 0));
        assertEquals(asList("Nice", "1:3", "Rennes", status[2]), row(screen, R.id.list_live, 1));
        assertEquals(status[1], row(screen, R.id.list_live, 2).get(3));
        assertEquals(asList("Monaco", ":", "Lens", status[0]), row(screen, R.id.list_live, 3));
    }

    @Test
    public void standingsShowEachTeamAndColourTheZones() throws Exception {
        cache("classifica.json", "[{'pos':3,'t':'Lyon','j':15,'v':9,'pts':30},{'pos':4,'t':'Lille','j':15,'v':8,'pts':27},"
                + "{'pos':18,'t':'Metz','j':15,'v':3,'pts':11},{'pos':'19','t':'Brest','j':'15','v':'2','pts':'9'}]");
        Standing screen = start(Standing.class);
        assertEquals(4, rows(screen, R.id.list_standing));
        assertEquals(asList("3", "Lyon", "15", "9", "30"), row(screen, R.id.list_standing, 0));
        assertEquals(asList("19", "Brest", "15", "2", "9"), row(screen, R.id.list_standing, 3));

        int champions = ContextCompat.getColor(screen, R.color.zone_cl);
        int relegation = ContextCompat.getColor(screen, R.color.zone_relegation);
        int[] expected = {champions, 0, 0, relegation};
        for (int i = 0; i < expected.length; i++) {
            ColorDrawable background = (ColorDrawable) rowView(screen, R.id.list_standing, i).getBackground();
            assertEquals("row " + i, expected[i], background.getColor());
        }
    }

    @Test
    public void fixturesShowTheKickOffInTheDevicesTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            cache("jogos.json", "[{'home':'Paris','away':'Lyon','placar':'2:1','date':'14/08/2015 - 18:30'},"
                    + "{'home':'Nice','away':'Metz','placar':'-:-','date':'soon'}]");
            Matches screen = start(Matches.class);
            assertEquals(asList("Paris", "2:1", "Lyon", "Fri, 14 Aug. 20:30"), row(screen, R.id.list_matches, 0));
            assertEquals(asList("Nice", "-:-", "Metz", "soon"), row(screen, R.id.list_matches, 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
