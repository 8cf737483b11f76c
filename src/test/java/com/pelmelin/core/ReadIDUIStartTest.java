package com.pelmelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.ManualInputMode;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.mrz.flows.VIZOnlyOnePageFlow;
import com.pelmelin.nfc.flows.NFCWithAccessControlFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host starts the SDK: createIntent refuses a bad flow, and a good one starts ReadIDActivity,
 * and a cancel ends it with RESULT_CANCELED. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadIDUIStartTest {
    @Test
    public void badFlowRefusedAndGoodFlowStartsTheActivity() {
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        try {
            NFCWithAccessControlFlow bad = new NFCWithAccessControlFlow();
            bad.setManualInputMode(ManualInputMode.CAN_ONLY);
            bad.setAccessControlOption(AccessControlOption.BAC_ONLY);
            ReadIDUI.createIntent(context, bad);
            fail("CAN input with BAC_ONLY must be refused");
        } catch (IllegalArgumentException expected) {
        }

        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();
        flow.setShouldShowDocumentSelection(false);
        Intent intent = ReadIDUI.createIntent(context, flow);
        assertEquals(ReadIDActivity.class.getName(), intent.getComponent().getClassName());
        assertSame(flow, ReadIDData.getFlow());

        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        activity.backTo(Cancel.class);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
