package com.cms.parsers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records clicks on ads. The clicked ids are kept, ";"-separated, in the preference
 * "com.cms.kovacnica.alladdclick", and the providers drop those ads at their next pick.
 */
public class CMSEventsParser {
    private final SharedPreferences sharedPref;

    public CMSEventsParser(Context context) {
        sharedPref = context.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
    }

    /**
     * Records a click on the ad. The placement and the two further values are what the callers
     * report with it; only the ad id is kept.
     */
    public void sendEvents(String adID, String placement, String event, String value) {
        String clicked = sharedPref.getString("com.cms.kovacnica.alladdclick", "");
        // The first id is stored bare and later ones after a ";", so "12" then "13" gives "12;13".
        // A repeated id is appended again.
        clicked = clicked.length() == 0 ? adID : clicked + ";" + adID;
        // commit() writes before returning, so a pick made right after the click already sees the
        // id.
        sharedPref.edit().putString("com.cms.kovacnica.alladdclick", clicked).commit();
    }
}
