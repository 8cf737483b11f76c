package nl.galtatia.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelmelin.core.events.ScreenPresented;
import com.tealium.library.Tealium;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import nl.galtatia.onboarding.activities.MainActivity;
import nl.zalvotix.identificeren.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import preferences.AppPreferences;

import standin.bank.BankBackEnd;

/** Start: the app launches (Application, then MainActivity) and shows its welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BankBackEnd backEnd;

    @After
    public void stopBackEnd() {
        if (backEnd != null) {
            backEnd.stop();
        }
    }

    private MainActivity launchWithStatus(String statusFile) throws Exception {
        backEnd = BankBackEnd.start(BankBackEnd.PORT, Paths.get("stubs/server/standin/bank", statusFile));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status request runs on an AsyncTask thread; its answer is posted to the main looper.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Gives the active network the internet capability, which isNetworkAvailable looks for. */
    private static void connect(MainActivity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Also the README start command: it writes the welcome screen to target/welcome.png. */
    @Test
    @GraphicsMode(NATIVE)
    public void welcomeScreenShowsItsThreeButtons() throws Exception {
        MainActivity activity = launchWithStatus("status-none.xml");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRaboLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNewToBank).getVisibility());

        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/welcome.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Welcome screen written to " + png.getAbsolutePath());
    }

    @Test
    public void infoStatusShowsItsMessageAndCountsIt() throws Exception {
        MainActivity activity = launchWithStatus("status-info.xml");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Op zondag 3 januari is identificeren tussen 01:00 en 05:00 niet mogelijk.", message(dialog));
        // ShowThreeTimes: each showing is counted under the status time stamp, up to three.
        assertEquals(1, AppPreferences.getPreferences(activity).getInt("2026-12-16T10:00:00", 0));
    }

    @Test
    public void upgradeStatusOffersTheUpgrade() throws Exception {
        launchWithStatus("status-upgrade.xml");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Er is een nieuwe versie van de app. Werk de app bij.", message(dialog));
        assertEquals("Bijwerken", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void eventsAndPageViewsReachTealium() throws Exception {
        MainActivity activity = launchWithStatus("status-none.xml");
        Tealium tealium = Tealium.getInstance("INSTANCE");
        assertTrue(tealium.tracked.stream().anyMatch(t -> t.kind.equals("view") && t.name.equals("welcome")));

        connect(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.btnCode).performClick();
        Tealium.Tracked click = tealium.tracked.stream()
                .filter(t -> t.name.equals("welcome_screen_button_click")).findFirst().get();
        assertEquals("start - welcome_screen_button_click", click.data.get("event_action"));
        assertEquals("code", click.data.get("event_label"));

        OnboardingApplication.getInstance().trackEvent(new ScreenPresented("nfc_read"));
        Map<String, ?> view = tealium.tracked.get(tealium.tracked.size() - 1).data;
        assertEquals("lees nfc", view.get("application_substepname"));
        assertEquals("1", view.get("application_substepnumber"));
    }

    /** The app's package is instrumented so that its System.currentTimeMillis follows the looper's clock. */
    @Test
    @Config(instrumentedPackages = "nl.galtatia.onboarding")
    public void expiredSessionIsHandledOnNavigation() throws Exception {
        MainActivity activity = launchWithStatus("status-none.xml");
        OnboardingApplication.getInstance().updateSessionTimes(true);
        connect(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(OnboardingApplication.getInstance().isSessionExpired());

        activity.findViewById(R.id.btnCode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.session_expired_error_message), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retiredStatusShowsItsMessageAndClosesTheApp() throws Exception {
        MainActivity activity = launchWithStatus("status-retired.xml");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deze versie van de app werkt niet meer.", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
