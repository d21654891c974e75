/*
 * Base screen that wraps its context through LanguageHelper before creation and opens a
 * DatabaseHelper in onCreate, so each subclass inherits the chosen language and a database handle.
 * It also formats dates for display in the current locale and parses stored dates with English
 * month names.
 */
package co.lorderix.lorderix.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.utility.LanguageHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    public DatabaseHelper databaseHelper;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageHelper.onAttach(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // databaseHelper stays null until onCreate has run, so subclasses must not use it in field
        // initializers or in attachBaseContext.
        databaseHelper = new DatabaseHelper(this);
    }

    /**
     * Date in the app's language, e.g. "10 December 2026"; empty for no date.
     */
    public String getDateTranslated(Date date) {
        if (date == null) {
            return "";
        }
        Locale locale = getResources().getConfiguration().locale;
        return new SimpleDateFormat("dd MMMM yyyy", locale).format(date);
    }

    /**
     * Parses a date the app stored with English month names; null when it can't.
     */
    public Date getDateFromString(String date, String pattern) {
        try {
            // Locale.ENGLISH lets stored month names such as "December" parse whatever language
            // the UI is in.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
