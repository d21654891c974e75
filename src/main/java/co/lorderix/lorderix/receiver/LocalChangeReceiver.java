/*
 * Listens for system locale changes and sends a "languageChanged" broadcast when the new locale
 * matches one of the languages the code checks for.
 */
package co.lorderix.lorderix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

public class LocalChangeReceiver extends BroadcastReceiver {

    public LocalChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
            String newLocale = Resources.getSystem().getConfiguration().locale.toString();
            // Uses substring tests on the locale string, so "en" matches any locale containing
            // those letters, such as en_US or en_GB. Locales that match none of the tests send
            // nothing.
            if (newLocale.contains("zh_TW") || newLocale.contains("zh_HK") || newLocale.contains("zh_CN")
                    || newLocale.contains("zh_SG") || newLocale.contains("en") || newLocale.contains("es")
                    || newLocale.contains("vi")) {
                Intent intent1 = new Intent("languageChanged");
                context.sendBroadcast(intent1);
            }
        }
    }
}
