/*
 * App-wide constants: the preferences file name, the status strings stored for an image request,
 * an email pattern, and two helpers that build system sans-serif typefaces.
 */
package co.lorderix.lorderix.utility;

import android.content.Context;
import android.graphics.Typeface;

public class Constant {
    // Shared preferences file of the app
    public static final String myprefes = "lorderix_prefs";

    // Status values of an image request
    public static final String PENDING_SUBMISSION = "PendingSubmission";
    public static final String ANYLIZING = "Analyzing";
    public static final String PENDING_QUESTIONNAIRE = "PendingQuestionnaire";
    public static final String COMPLETED = "Completed";
    public static final String REJECTED = "Rejected";

    /**
     * Has no anchors, so with Matcher.find it can match inside longer text, while String.matches
     * tests the whole input.
     */
    public static final String emailPattern = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}";

    public static Typeface set_font_light(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface set_font_bold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }
}
