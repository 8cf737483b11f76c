package nl.galtatia.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Paths;

import nl.galtatia.onboarding.activities.MainActivity;
import nl.zalvotix.identificeren.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.bank.BankBackEnd;

/** Start: the app launches (Application, then MainActivity) and shows its welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BankBackEnd backEnd;

    @After
    public void stopBackEnd() {
        backEnd.stop();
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

    @Test
    public void welcomeScreenShowsItsThreeButtons() throws Exception {
        MainActivity activity = launchWithStatus("status-none.xml");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRaboLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNewToBank).getVisibility());
    }

    @Test
    public void retiredStatusShowsItsMessageAndClosesTheApp() throws Exception {
        MainActivity activity = launchWithStatus("status-retired.xml");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deze versie van de app werkt niet meer.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
