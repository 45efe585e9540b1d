/*
 * Times how long the GPS speed takes to climb from under 1 to above 100 km/h, or above 60 mph when
 * the mph setting is on, and shows that time live. GPS fixes arrive in onLocationChange, which
 * converts the speed and then starts, freezes or resets a run through the shared fields restart,
 * counting and startTime. startTimer is a handler loop that turns those fields into
 * minutes:seconds.hundredths text. onCreate reads the font, unit, theme and screen-on preferences,
 * then listens to the GPS only if location permission is already held. onResume registers again,
 * onPause removes the location updates, and an interstitial ad is loaded unless the noAds
 * preference is set.
 */
package klb.digital.speedometer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.DecimalFormat;

/**
 * Acceleration timer: measures the time from standstill to 100 km/h (or 60 mph)
 * using the GPS speed.
 */

public class timer extends AppCompatActivity implements GpsStatus.Listener {

    /**
     * milliseconds holds the time since startTime, written by startTimer and zeroed on reset;
     * seconds is zeroed alongside it.
     */
    public float secs, seconds, milliseconds, hrs, msecs;
    /**
     * minutes, sc and mss are the parts startTimer shows; ms and scc are computed with them on
     * each pass.
     */
    public int sc, mss, scc, ms, minutes;
    public SharedPreferences sharedPrefs;
    public SharedPreferences gdprSettings;
    public boolean noAds;
    TextView  timerText, timerTextStatus,
            timerTextRun, speedText, unitText, gpsStatus;
    float speed;
    Typeface type;
    ImageView line;
    String status;
    DecimalFormat df, df1, df2, speedFormat;
    /**
     * While true, startTimer rewrites the time text; once it is false, the last time written stays
     * on screen.
     */
    boolean counting = false;
    /**
     * True means mph with a 60 target, false means km/h with a 100 target; onCreate sets it once
     * from prefSendReport.
     */
    boolean units = false;
    /**
     * True from the start of a run until the speed falls under 1, so a fix back between 1 and the
     * target after passing it does not start a new run.
     */
    boolean restart = false;
    /**
     * Set by goToLocPermissions so that onResume asks for permission at most once per instance of
     * this screen.
     */
    boolean permissionsAsked = false;
    /**
     * With a delay of 0, startTimer reposts itself to run again as soon as the main message queue
     * reaches it.
     */
    private final int REFRESH_RATE = 0;
    private long startTime = 0L,
            elapsedTime;
    private LocationManager locmgr = null;
    private Handler mHandler = new Handler();
    protected LocationListener locationListener;
    private InterstitialAd interstitialAd;

    /**
     * Every assignment in this class leaves timeSwap at 0, so finalTime equals the elapsed
     * milliseconds.
     */
    long timeSwap = 0L,finalTime = 0L;

    public boolean showPersonalizedAds = false;

    LocationListener onLocationChange = new LocationListener() {
        public void onLocationChanged(Location loc) {
            // Only one of the two branches runs per fix because units does not change inside it;
            // they differ only in the conversion factor and the target speed.
            if (!units){
                // getSpeed is in metres per second, and multiplying by 3600/1000 gives km/h, e.g.
                // 27.78 m/s becomes 100.0 km/h.
                speed = loc.getSpeed() * 3600 / 1000;
                // The "###" pattern prints a whole number, so 99.6 shows as "100".
                speedText.setText(speedFormat.format(speed));
                // Registers this same listener again with a 250 ms minimum interval and a 5 m
                // minimum distance; LocationManager replaces an earlier request for the same
                // listener.
                locmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 5, onLocationChange);

                // A run starts at the first fix from 1 to 100 inclusive while no run is active;
                // the clock is stamped at that fix, so time before it is not counted.
                if (speed>=1 && speed<=100){
                    if (!restart) {
                        restart = true;
                        counting=true;
                        startTime = SystemClock.uptimeMillis();
                        mHandler.postDelayed(startTimer, 0);
                    }
                }

                // Past the target only counting stops: restart stays true, so the shown time is
                // frozen until the speed drops under 1.
                if (speed>100){
                    counting = false;
                }

                // A drop under 1 ends the run and zeroes the fields, and removeCallbacks stops the
                // display loop until the next start posts it again; the time text itself is not
                // cleared and stays until a new run overwrites it.
                if (speed<1 && restart){
                    restart = false;
                    counting =false;
                    seconds = 0;
                    milliseconds = 0;
                    startTime=0L;
                    timeSwap = 0l;
                    finalTime = 0l;
                    minutes=0;
                    timeSwap += milliseconds;
                    mHandler.removeCallbacks(startTimer);
                }
            }

            if (units){
                // 2.2369 mph per metre per second, e.g. 26.82 m/s gives 60.0 mph.
                speed = loc.getSpeed()* 22369 / 10000;
                speedText.setText(speedFormat.format(speed));
                locmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 5, onLocationChange);

                // Same start, freeze and reset rules as the km/h branch, with 60 as the target.
                if (speed>=1 && speed<=60){
                    if (!restart) {
                        restart = true;
                        counting=true;
                        startTime = SystemClock.uptimeMillis();
                        mHandler.postDelayed(startTimer, 0);
                    }

                }

                if (speed>60){
                    counting = false;
                }

                if (speed<1 && restart){
                    restart = false;
                    counting =false;
                    seconds = 0;
                    milliseconds = 0;
                    startTime=0L;
                    timeSwap = 0l;
                    finalTime = 0l;
                    minutes=0;
                    timeSwap += milliseconds;
                    mHandler.removeCallbacks(startTimer);
                }
            }
        }

        // Shows a short notice when the GPS provider is switched off; enable and status events are
        // ignored.
        public void onProviderDisabled(String s) {
            Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }
    };

    /**
     * This is a display loop on the main handler. It is reposted until the screen is destroyed, and
     * it redraws only while counting is true.
     */
    private Runnable startTimer = new Runnable() {
        public void run() {
            // Reposting before the counting check keeps the loop alive while nothing is being
            // counted; it stops only through removeCallbacks.
            mHandler.postDelayed(this, REFRESH_RATE);
            if (counting){
                milliseconds = SystemClock.uptimeMillis() - startTime;

                finalTime = (long) (timeSwap + milliseconds);

                // For finalTime 65432: minutes is 1, sc is 65 % 60 = 5, mss is 432 / 10 = 43, ms
                // is 432, scc is 109, and the text reads "1:05.43".
                minutes = (int) (finalTime / 60000);

                sc = (int) (finalTime / 1000 % 60);

                ms = (int) (finalTime % 1000);

                scc = (int) (finalTime / 600);

                mss = (int) (finalTime % 1000) / 10;

                // %02d pads to two digits, so 5 seconds shows as "05".
                timerText.setText("" + minutes + ":"+ String.format("%02d", sc) + "." + String.format("%02d", mss));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

        // The ad object is created even when noAds is set, so onDestroy can destroy it either way;
        // only loading depends on noAds.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        noAds = sharedPrefs.getBoolean("noAds",false);
        if (!noAds)
            createInterstitialAd();
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timer);

        speedText = findViewById(R.id.textView1);
        unitText = findViewById(R.id.t2);
        timerText = findViewById(R.id.timer);
        gpsStatus = findViewById(R.id.textView3);
        timerTextRun = findViewById(R.id.timeText);
        timerTextStatus = findViewById(R.id.textView2);
        line = findViewById(R.id.line);

        try {
            // The font depends on the length of the textFont value: length 1, which includes the
            // default "1", picks digii.ttf, length 2 picks el.ttf, and any other length leaves
            // type unset.
            if (sharedPrefs.getString("textFont","1").length()==1) {

                type = Typeface.createFromAsset(getAssets(), "fonts/digii.ttf");
            }
            if (sharedPrefs.getString("textFont","1").length()==2){

                type = Typeface.createFromAsset(getAssets(), "fonts/el.ttf");
            }

            speedText.setTypeface(type);
            unitText.setTypeface(type);
            timerText.setTypeface(type);
            gpsStatus.setTypeface(type);
            timerTextStatus.setTypeface(type);
            timerTextRun.setTypeface(type);
        } catch (Exception e) {
            Log.i("Font error","Can't set font");
        }

        locmgr = (LocationManager)this.getSystemService(this.LOCATION_SERVICE);

        df = new DecimalFormat("#");
        df1 = new DecimalFormat("#.###");
        df2 = new DecimalFormat("#.#");
        speedFormat = new DecimalFormat("###");

        // The screen-on flag defaults to true and is applied again in onResume.
        if (sharedPrefs.getBoolean("screenOn", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When prefSendReport is missing, this check reads false and the next reads true, so both
        // blocks run and mph with "0-60" is what remains.
        if (!sharedPrefs.getBoolean("prefSendReport",false)) {
            units = false;
            unitText.setText(
                    "km/h"
            );
            timerTextRun.setText("0-100 " +
                    getResources().getString(R.string.timerTextRun));
        }
        if (sharedPrefs.getBoolean("prefSendReport",true)) {
            units = true;
            unitText.setText(
                    "mph"
            );
            timerTextRun.setText("0-60 " +
                    getResources().getString(R.string.timerTextRun));
        }

        milliseconds=0;
        minutes=0;
        // Removing pending posts first means this call leaves a single scheduled startTimer;
        // counting is still false, so it draws nothing until a run starts.
        mHandler.removeCallbacks(startTimer);
        mHandler.postDelayed(startTimer, 0);
        milliseconds = 0;
        startTime=0L;
        timeSwap = 0l;
        finalTime = 0l;
        seconds=0;
        minutes=0;
        // This start time is replaced when a run starts in onLocationChange.
        startTime = SystemClock.uptimeMillis();

        startTime = SystemClock.uptimeMillis();

        try{
            // The theme depends on the length of screenTheme. If the key is missing, getString
            // returns null and length() throws, which the catch below absorbs, leaving the
            // layout's own colours.
            if (sharedPrefs.getString("screenTheme", null).length() == 4) {
                RelativeLayout layout = findViewById(R.id.bg);
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backo));
                speedText.setTextColor(Color.BLACK);
                unitText.setTextColor(Color.BLACK);
                line.setImageResource(R.drawable.line);
                timerText.setTextColor (Color.parseColor("#00e5ed"));
                gpsStatus.setTextColor(Color.BLACK);
                timerTextRun.setTextColor(Color.BLACK);
                timerTextStatus.setTextColor(Color.BLACK);
            }
            else if (sharedPrefs.getString("screenTheme", null).length() == 3) {
                RelativeLayout layout = findViewById(R.id.bg);
                layout.setBackgroundColor(Color.BLACK);
                speedText.setTextColor(Color.parseColor("#00e5ed"));
                unitText.setTextColor(Color.parseColor("#00e5ed"));
                line.setImageResource(R.drawable.line_blue);
                timerText.setTextColor (Color.parseColor("#ff0000"));
                gpsStatus.setTextColor(Color.parseColor("#00e5ed"));
                timerTextRun.setTextColor(Color.parseColor("#00e5ed"));
                timerTextStatus.setTextColor(Color.parseColor("#00e5ed"));
            }
            else if (sharedPrefs.getString("screenTheme", null).length() == 2) {
                RelativeLayout layout = findViewById(R.id.bg);
                layout.setBackgroundColor(Color.BLACK);
                speedText.setTextColor(Color.parseColor("#ff0000"));
                unitText.setTextColor(Color.parseColor("#ff0000"));
                line.setImageResource(R.drawable.line_red);
                timerText.setTextColor (Color.parseColor("#00e5ed"));
                gpsStatus.setTextColor(Color.parseColor("#ff0000"));
                timerTextRun.setTextColor(Color.parseColor("#ff0000"));
                timerTextStatus.setTextColor(Color.parseColor("#ff0000"));
            }
            else if (sharedPrefs.getString("screenTheme", null).length() == 1) {
                RelativeLayout layout = findViewById(R.id.bg);
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
                speedText.setTextColor(Color.BLACK);
                unitText.setTextColor(Color.BLACK);
                line.setImageResource(R.drawable.line);
                timerText.setTextColor (Color.parseColor("#ff0000"));
                gpsStatus.setTextColor(Color.BLACK);
                timerTextRun.setTextColor(Color.BLACK);
                timerTextStatus.setTextColor(Color.BLACK);
            }
        }
        catch (Exception e){
            // Reached on any theme error, including a missing key; the views keep the colours from
            // the layout.
            Log.e("Theme","Default");
        }

        // If neither location permission is granted, the method asks for them and returns without
        // listening to the GPS. onResume starts listening once the user grants them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1340);

            return;
        }

        // Updates are asked for at most every 250 ms and 5 m, the same values used when the
        // listener registers again.
        locmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 5, onLocationChange);

        // Routes GPS engine events to onGpsStatusChanged, which fills the status text.
        locmgr.addGpsStatusListener(this);
    }

    @Override
    public void onGpsStatusChanged(int i) {
        // Satellite updates and other events leave status at its last value, so the text only
        // changes on start, stop and first fix.
        switch (i) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                break;
            case GpsStatus.GPS_EVENT_STARTED:
                status = getResources().getString(R.string.statusInitializing);
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                status = getResources().getString(R.string.statusStopped);
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                status = getResources().getString(R.string.statusReady);
                break;
        }
        gpsStatus.setText(status);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only location updates stop here; the GPS status listener stays registered until
        // onDestroy.
        locmgr.removeUpdates(onLocationChange);
    }

    @Override
    public void onResume() {
        if (sharedPrefs.getBoolean("screenOn", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
        // Without permission, onResume asks again (once: closing the dialog resumes this screen, so
        // asking each time would reopen it after every denial), shows a notice and does not
        // register for updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // If permission is still missing after the one request, only the notice is shown.
            if (!permissionsAsked)
                goToLocPermissions();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permissions_not_given), Toast.LENGTH_SHORT).show();
            return;
        }

        locmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 5, onLocationChange);
        locmgr.addGpsStatusListener(this);
        locmgr = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

        locmgr = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null)
            interstitialAd.destroy();
        // The display loop and the GPS status listener stop with the screen.
        mHandler.removeCallbacks(startTimer);
        locmgr.removeGpsStatusListener(this);
        super.onDestroy();
    }

    /**
     * Sets a listener that only logs each ad event, then starts loading; onCreate calls this only
     * when noAds is false.
     */
    public void createInterstitialAd(){
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("InterstitialAd", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("InterstitialAd", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("InterstitialAd", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("InterstitialAd", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("InterstitialAd", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("InterstitialAd", "Interstitial ad impression logged!");
            }
        });

        // Loading runs asynchronously, and its result reaches onAdLoaded or onError above.
        interstitialAd.loadAd();
    }

    public void goToLocPermissions(){
        // The flag is set before the dialog opens because closing it resumes this screen, and
        // onResume checks the flag to avoid asking again.
        permissionsAsked = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1340);
    }
}
