package klb.digital.speedometer;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's LocationManager as a device gives it to this app, which targets SDK 30: it adds
 * (each once) and removes GPS status listeners, which Robolectric refuses on every SDK above 30.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return gpsStatusListeners.contains(listener) || gpsStatusListeners.add(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
