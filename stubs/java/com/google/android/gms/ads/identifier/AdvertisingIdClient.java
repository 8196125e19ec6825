// Stand-in for the Play services advertising id (the Play services app these machines lack): an
// id made once and kept in this app's data, or, with playServicesAvailable false, the answer of a
// device without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static volatile boolean playServicesAvailable = true;

    /**
     * This works on the main thread here, unlike Play services, whose getAdvertisingIdInfo throws
     * IllegalStateException when called there.
     */
    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        if (!playServicesAvailable) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        SharedPreferences store = context.getSharedPreferences("advertising-id", Context.MODE_PRIVATE);
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
