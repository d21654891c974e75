/*
 * Static helpers shared across the app: network and device queries, date strings, preference reads
 * and writes, hashing, file and image work, and small UI shortcuts. Most preference pairs read and
 * write the Constant.myprefes file, except saveLocale and getLocale, which use a separate
 * "CommonPrefs" file. The random helpers share static state. getRandomListArray must create
 * `random` before getRandomNonRepeating can draw from it, and lastRandomValue carries over between
 * calls.
 */
package co.lorderix.lorderix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.lorderix.lorderix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class CommonFunction {

    /**
     * Shared by getRandomListArray and getRandomNonRepeating. It is null until getRandomListArray
     * assigns it.
     */
    public static Random random;
    /**
     * The last value drawn. It starts at -1 so the first draw is never rejected, and it is not
     * reset between lists.
     */
    public static int lastRandomValue = -1;
    /**
     * Replaced by a new list on every getRandomListArray call, which also returns it.
     */
    public static ArrayList<Integer> randomValues;
    /**
     * Exclusive upper limit for drawn values, so values run from 0 to 3. It must stay at least 2,
     * or the redraw loop can never find a value that differs from the last one.
     */
    public static int randomUpperBound = 4;


    /**
     * Returns true for a connected or connecting active network. It returns false when there is no
     * active network at all.
     */
    public static boolean IsInternet(Context context) {
        ConnectivityManager cm;
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppVersionName(Context ctx) {
        String versionName = "";
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Upper-cases only the first character and leaves the rest alone. Null or empty input gives
     * "", and a string that already starts upper-case is returned as is.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Avoids repeating the maker's name: a model "acme X1" from maker "acme" gives "Acme X1",
     * while model "X1" gives "Acme X1" by prefixing the capitalized maker. The startsWith test is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getDeviceVersion() {
        // Takes the name of the public field at index SDK_INT in Build.VERSION_CODES and joins it
        // to the release string with ";".
        String releaseVersion = Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName() + ";" + android.os.Build.VERSION.RELEASE;
        return releaseVersion;
    }

    /**
     * Fields are not zero-padded, so 9:05:03 comes out as "9:5:3". Calendar months count from 0,
     * hence the +1. The date part and the time part are separated by one space, which
     * getTotalMinutes relies on.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        String currentDate = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));
        return currentDate;
    }

    /**
     * Expects "date time" as produced by getCurrentDate and returns minutes since midnight;
     * seconds are ignored. For example, "x 14:30:0" gives 14*60+30 = 870. Input without a space or
     * a colon throws, and non-numeric parts throw NumberFormatException.
     */
    public static int getTotalMinutes(String dateTime) {
        String hhmmArray[] = dateTime.split(" ");
        String[] time = hhmmArray[1].split(":");
        int totalMinute = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        return totalMinute;
    }

    public static String getDeviceBits() {
        // SUPPORTED_ABIS exists only from Lollipop on, so older devices always report 32-Bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Joining the list lets one substring test find any ABI name containing "64".
            if (TextUtils.join(", ", android.os.Build.SUPPORTED_ABIS).contains("64")) {
                return "64-Bit";
            }
        }
        return "32-Bit";
    }

    /**
     * The "" + prefix turns a null argument into the stored text "null". commit() writes
     * synchronously, and its result is ignored here and in the other setters.
     */
    public static void storeGender(Context context, String gender) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("gender", "" + gender);
        edt.commit();
    }

    public static String getGender(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        // Every getter of this kind returns "" when nothing was stored.
        return pref.getString("gender", "");
    }


    public static void storeCountryName(Context context, String countryName) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("country", "" + countryName);
        edt.commit();
    }

    public static String getCountryName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("country", "");
    }


    public static void storeAgeGroup(Context context, String ageGroup) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("agegroup", "" + ageGroup);
        edt.commit();
    }

    public static String getAgeGroup(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("agegroup", "");
    }

    public static void storeLanguageChanged(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("languageChanged", value);
        edt.commit();
    }

    public static String getLanguageChanged(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("languageChanged", "");
    }

    /**
     * Uses the "CommonPrefs" file, so the language saved here is separate from LanguageHelper's
     * SELECTED_LANGUAGE in Constant.myprefes.
     */
    public static void saveLocale(Context context, String lang) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("CommonPrefs", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        editor.commit();
    }

    //get saved language code
    public static String getLocale(Context context) {
        String lang;
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("CommonPrefs", context.MODE_PRIVATE);
        lang = prefs.getString("Language", "");
        return lang;
    }

    /**
     * Only ever stores "1". This class has no method that clears it, so getDontShowRateUsAgain
     * returns either "1" or "".
     */
    public static void storeDontShowRateUsAgain(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("dontshowrateus", "1");
        edt.commit();
    }


    public static String getDontShowRateUsAgain(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("dontshowrateus", "");
    }

    public static void storeRateUsRemindMeLaterDateandtime(Context context, String datetime) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("rateupremindmelaterdatetime", "" + datetime);
        edt.commit();
    }


    public static String getRateUsRemindMeLaterDateandtime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("rateupremindmelaterdatetime", "");
    }


    public static void storeDateandtime(Context context, String datetime) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("datetime", "" + datetime);
        edt.commit();
    }

    public static String getDateandTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("datetime", "");
    }

    /**
     * Stores "1". This class has no method that resets it; getLoginStatus returns "" until this
     * has been called.
     */
    public static void setLoginStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("loginStatus", "1");
        edt.commit();
    }

    public static String getLoginStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("loginStatus", "");
    }


    public static void showToast(Context context, String value) {
        // show toast
        Toast toast = Toast.makeText(context, value, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Returns true if any entry equals the code exactly, case-sensitive. The loop does not stop at
     * the first match, and an empty list gives false.
     */
    public static Boolean checkPostalCode(Context context, String postalcode, ArrayList<String> postcodearray) {
        Boolean match = false;
        for (int i = 0; i < postcodearray.size(); i++) {
            if (postcodearray.get(i).equals(postalcode)) {
                match = true;
            }
        }
        return match;
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected.
     */
    public static boolean isWifiEnables(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, two per byte of the 16-byte result.
     * The string is encoded with the platform default charset. Any exception yields "".
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("md5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02X", messageDigest[i]));
            return hexString.toString().toLowerCase();

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Falls back to the Uri's own path when the resolver returns no cursor. It returns null when
     * the cursor has no rows, and otherwise reads the MediaStore DATA column of the first row. The
     * cursor is closed before returning.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        String path = null;
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
        }
        cursor.close();
        return path;
    }

    /**
     * Scales to exactly the given size with filtering on, so the aspect ratio is not preserved.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Formats in the default time zone. The "en" locale fixes month and day names to English
     * whatever the device language is.
     */
    public static String getDateFromMiliseconds(long timeinmilliseconds, String pattern) {
        String date = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, new Locale("en"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeinmilliseconds);
        date = dateFormat.format(calendar.getTime());
        return date;
    }

    /**
     * Same as getDateFromMiliseconds, but the locale for month and day names comes from the
     * language argument.
     */
    public static String getDateFromMilisecondsWithLanguage(long timeinmilliseconds, String pattern, String language) {
        String date = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, new Locale(language));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeinmilliseconds);
        date = dateFormat.format(calendar.getTime());
        return date;
    }


    /**
     * Returns the dialog without showing it, so the caller must call show() and dismiss(). Back
     * and outside touches cannot close it.
     */
    public static ProgressDialog initProgressDialog(Context context) {

        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.loading));
        // Progress dialog properties
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    public static void storeSkinColor(Context context, String SkinColor) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString("skinColor", "" + SkinColor);
        edt.commit();
    }


    public static String getSkinColor(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        return pref.getString("skinColor", "");
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean getTipsSeenCompleteOnce(Context context) {

        return context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE).getBoolean("firstTimeTipsComplete", false);

    }
    public static void setTipsSeenCompleteOnce(Context context, boolean yesanswered) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putBoolean("firstTimeTipsComplete", yesanswered);
        edt.commit();
    }

    /**
     * Defaults to true, so tips show until setShowTipsFlag(false) is called.
     */
    public static boolean getShowTipsFlag(Context context) {
        return context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE).getBoolean("showTips", true);
    }

    public static void setShowTipsFlag(Context context, boolean tipsFlag) {
        SharedPreferences pref = context.getSharedPreferences(Constant.myprefes, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putBoolean("showTips", tipsFlag);
        edt.commit();
    }

    /**
     * Builds qCount values from getRandomNonRepeating. Neighbouring values always differ, but
     * repeats further apart are allowed: with qCount 3, the list 2,0,2 is possible. A qCount of 0
     * or less returns an empty list.
     */
    public static ArrayList<Integer> getRandomListArray(int qCount) {
        int val;

        randomValues = new ArrayList<Integer>();

        for (int i = 0; i < qCount; i++) {
            // Creating the generator inside the loop is what makes `random` non-null before the
            // first draw.
            random = new Random();

            val = getRandomNonRepeating();
            randomValues.add(val);
        }
        return randomValues;
    }

    // Returns a random value that differs from the previously returned one
    public static int getRandomNonRepeating() {
        int newRandomValue = -1;

        // Starting at -1 forces at least one draw; the loop then redraws while the value equals
        // the previous one.
        while (newRandomValue == lastRandomValue || newRandomValue < 0)
            newRandomValue = random.nextInt(randomUpperBound);

        lastRandomValue = newRandomValue;
        return newRandomValue;
    }

    /**
     * True when each element is exactly one more than the one before it: [1,2,3] gives true and
     * [1,3] gives false. A single element gives true; an empty list throws at get(0).
     */
    public static boolean continueDays(ArrayList<Integer> randomizedSet) {
        int currentValue = randomizedSet.get(0) + 1;
        for (int i = 1; i < randomizedSet.size(); i++) {
            if (currentValue != randomizedSet.get(i))
                return false;
            currentValue++;
        }
        return true;
    }

    // generic function to delete the cache
    public static void deleteCache(Context context) {
        // Any exception during deletion is swallowed, so callers get no failure signal.
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * rest in place. On success the directory itself is removed as well, which includes the cache
     * directory when called from deleteCache.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Adds the bitmap to the shared MediaStore images with the title "Title". A null result
        // from the insert becomes a null Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * getIdentifier returns 0 when nothing matches; -1 comes back only when an exception is
     * thrown.
     */
    public static int getResourceId(Context context, String pVariableName, String resName, String pPackageName) {
        try {
            return context.getResources().getIdentifier(pVariableName, resName, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Titles the dialog with the app name and gives it a single button that cancels it. Back also
     * closes it because it is cancelable.
     */
    public static void showAlert(Context context, String message, String buttonText) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(context.getResources().getString(R.string.app_name));
        builder.setCancelable(true);
        builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The status bar colour is only drawn when this flag is set, so it must come before
        // setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    /**
     * The two colour arguments are colour values, not resource ids. The text size is read in
     * pixels from R.dimen.textsize, and the font and alignment are applied after show().
     */
    public static void showSnackBar(View view, String message, int color_background, int color_link, Context context) {

        Snackbar mSnackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        mSnackBar.getView().setBackgroundColor(color_background);
        TextView mSnackBarText = mSnackBar.getView().findViewById(R.id.snackbar_text);
        mSnackBarText.setTextColor(color_link);
        mSnackBarText.setGravity(Gravity.CENTER_HORIZONTAL);
        mSnackBarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize));
        mSnackBar.show();
        mSnackBarText.setTypeface(Constant.set_font_bold(context));
        // setTextAlignment exists only from API 23 on; older versions fall back to horizontal
        // gravity.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSnackBarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            mSnackBarText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
}
