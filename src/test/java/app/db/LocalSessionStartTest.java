package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import app.screens.VizScanFragment;
import app.session.SessionApi;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ReadIDUI;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.mrz.flows.VIZOnlyOnePageFlow;

import ids.FragmentIds;
import nl.zalvotix.identificeren.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A flow without a connector (no base URL, no access key) runs on a local session: the scan screen
 * shows and gets a local ReadIDSession; the local databases' hidden assets (ddata.csv,
 * metadata.enc) are not shipped, so the session step ends in the retryable session error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSessionStartTest {
    @Test
    public void localFlowShowsTheScanScreenWithALocalSession() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ReadIDUI.clearAllData();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();
        flow.setInstructionsPlayCount(0);
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, ReadIDUI.createIntent(context, flow)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the scan screen's session check

        assertTrue(activity.getSupportFragmentManager().findFragmentById(FragmentIds.containerId) instanceof VizScanFragment);
        assertNotNull(ReadIDData.getReadIDSession());
        assertFalse(ReadIDData.getReadIDSession() instanceof SessionApi);
        assertNull(ReadIDData.getFailure()); // no SESSION_EXPIRED
        assertFalse(activity.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message); // no local databases
        assertEquals(context.getString(R.string.readid_dialog_session_retrieve_error_message), message.getText().toString());
        ReadIDUI.clearAllData();
    }
}
