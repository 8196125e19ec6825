// Stand-in for Firebase Remote Config (a Google service these machines lack): the fetch fails as
// it does offline, so no value is ever activated and every key reads as empty.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("Remote Config is not reachable"));
    }

    public String getString(String key) {
        // The key is ignored here; Firebase would return any in-app default that was set for it.
        return "";
    }
}
