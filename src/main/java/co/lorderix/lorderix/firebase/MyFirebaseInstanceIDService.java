/*
 * Extends the Firebase instance-ID service to receive token-refresh callbacks, with TAG defined
 * for its log output.
 */
package co.lorderix.lorderix.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final String TAG = "MyFirebaseIIDService";


    @Override
    public void onTokenRefresh() {

    }

    private void sendRegistrationToServer(String token) {

    }
}
