package co.lorderix.lorderix;

import android.content.Context;
import android.os.Looper;

import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.NetUrls;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import restserver.RestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for the app under Robolectric: starts Firebase's provider and the stand-in server.
 */
public class TestSupport {

    /** Starts the stand-in REST server on loopback and points NetUrls' public fields at it. */
    public static RestServer startServer() throws IOException {
        RestServer server = RestServer.start();
        NetUrls.base_url = server.url("");
        NetUrls.upload = server.url("upload");
        NetUrls.downloadQuestions = server.url("questions");
        NetUrls.result = server.url("result");
        NetUrls.feedback = server.url("feedback");
        NetUrls.uploadCropped900x900ImageUrl = server.url("cdn/upload");
        return server;
    }

    /** Android starts FirebaseInitProvider from the manifest; Robolectric does not. */
    public static void startFirebase() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorderix.lorderix.firebaseinitprovider");
    }

    /** Stores a biodata as the biodata screen does. */
    public static void storeBiodata(Context context, String age, String gender, String country, String ethnicity) {
        CommonFunction.storeAgeGroup(context, age);
        CommonFunction.storeGender(context, gender);
        CommonFunction.storeCountryName(context, country);
        CommonFunction.storeSkinColor(context, ethnicity);
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
