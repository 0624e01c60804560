/*
 * Stores each refreshed Firebase instance ID registration token in preferences under fcm_token,
 * replacing the earlier value; getToken may return null if no token is ready yet.
 */
package net.cyveto.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.cyveto.utils.Prefs;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private final String tag = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Prefs.save("fcm_token", refreshedToken);
    }

}
