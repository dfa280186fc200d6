/*
 * Holds constants shared across the app's screens. These include the base URL and the data file
 * names that are joined to form download addresses, the ad unit key, rating-prompt thresholds and
 * date format patterns.
 */
package com.dravovia.frenchfootball;

public class Confs {

    /**
     * This must end with '/': DownloadTask saves the file under the text after the last '/', which
     * must match the FILE_ names.
     */
    public static final String URL_PREFIX = "https://data.example/futebol/fr/";
    public static final String ADMOB_KEY = "ca-app-pub-0000000000000000/0000000000";
    public static final boolean AMAZON_APP = false; //true: Amazon App; false: Google App
    public static final int DAYS_UNTIL_PROMPT = 3;//Min number of days
    public static final int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches
    public static final String FILE_MATCHES = "jogos.json";
    public static final String FILE_LIVE = "live.json";
    public static final String FILE_CLASS = "classifica.json";
    public static final String FILE_ARTILHARIA = "artilharia.json";
    public static final String FILE_DASHBOARD = "dashboard.json";
    public static final String DATE_FORMAT_IN = "dd/MM/yyyy - HH:mm";
    public static final String DATE_FORMAT_OUT = "EEE, dd MMM. HH:mm";
    /**
     * Evaluates to "yyyyEEE, dd MMM. HH:mm", with the year pattern placed before the output
     * pattern.
     */
    public static final String DATE_FORMAT_CAL = "yyyy" + DATE_FORMAT_OUT;
    public static final String DATE_TIMEZONE = "GMT";
    public static final String DATE_YEAR_CAL = "2015";

    public static final int LAST_CL_CLASS = 3;
    public static final int FIRST_RELEGATION = 19;
    public static final int MATCHES_DURATION = 7200000;
}
