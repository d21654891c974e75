/*
 * Robolectric tests of the country picker: the search box filters the country list, a row tap
 * finishes the screen with the name as its result, and a side index of letters moves the
 * selection. The list changes after a delay, so each search polls until the expected row count
 * appears before it reads the rows.
 */
package co.lorderix.lorderix.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.biodata.AddBioDataActivity;
import co.lorderix.lorderix.activity.biodata.CountrySearchActivity;

import com.lorderix.lorderix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountrySearchActivityTest {

    /** Types into the search box and returns the countries the list then shows. */
    private String search(CountrySearchActivity screen, String text, int expectedCount) throws InterruptedException {
        screen.searchInput.setText(text);
        // waitFor polls the condition and reports whether it came true, so a wrong count fails
        // here instead of reading a half-filtered list.
        assertTrue(TestSupport.waitFor(() -> screen.listView.getCount() == expectedCount));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < screen.listView.getCount(); i++) {
            // Rows are joined with commas: India then Indonesia gives "India,Indonesia", and no
            // rows give an empty string.
            shown.append(i == 0 ? "" : ",").append(screen.listView.getItemAtPosition(i));
        }
        return shown.toString();
    }

    @Test
    public void pickedCountryIsShownOnBiodata() throws InterruptedException {
        AddBioDataActivity biodata = Robolectric.buildActivity(AddBioDataActivity.class).setup().get();
        biodata.tvCountry.performClick();
        // The request the biodata screen sent becomes the picker's launch intent. It is also the
        // key passed to receiveResult later.
        Intent request = shadowOf(biodata).getNextStartedActivityForResult().intent;
        CountrySearchActivity screen = Robolectric.buildActivity(CountrySearchActivity.class, request).setup().get();
        search(screen, "per", 1);
        shadowOf(screen.listView).performItemClick(0);
        assertTrue(screen.isFinishing());
        assertEquals("Peru", shadowOf(screen).getResultIntent().getStringExtra("countryName"));
        // The picker's own result intent is passed back unchanged, so both screens must use the
        // same countryName extra.
        shadowOf(biodata).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("Peru", biodata.tvCountry.getText().toString());
    }

    @Test
    public void searchFiltersInAnyCase() throws InterruptedException {
        CountrySearchActivity screen = Robolectric.buildActivity(CountrySearchActivity.class).setup().get();
        // The count is taken before any search, so that clearing the box can be checked to bring
        // back the full list.
        int all = screen.listView.getCount();
        assertEquals("India,Indonesia", search(screen, "ind", 2));
        // An upper-case query matches as lower case does, and the full name narrows the list to
        // one row.
        assertEquals("India", search(screen, "INDIA", 1));
        assertEquals("", search(screen, "zzz", 0));
        search(screen, "", all);
    }

    @Test
    public void sideIndexJumpsToTheLetter() {
        CountrySearchActivity screen = Robolectric.buildActivity(CountrySearchActivity.class).setup().get();
        LinearLayout sideIndex = screen.findViewById(R.id.side_index);
        assertEquals("A", ((TextView) sideIndex.getChildAt(0)).getText().toString());
        for (int i = 0; i < sideIndex.getChildCount(); i++) {
            if (((TextView) sideIndex.getChildAt(i)).getText().equals("I")) {
                sideIndex.getChildAt(i).performClick();
            }
        }
        // The jump sets the list's selected position, so that position names the country it
        // reached.
        assertEquals("Iceland", screen.listView.getItemAtPosition(screen.listView.getSelectedItemPosition()));
    }
}
