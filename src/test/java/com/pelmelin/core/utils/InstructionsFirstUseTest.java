package com.pelmelin.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.mrz.flows.VIZOnlyOnePageFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With first-use-only instructions (the default), the VIZ animation is shown until the user has
 * seen it for that document type; without it, it is always shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstructionsFirstUseTest {
    @Test
    public void vizInstructionsAreShownUntilUnderstoodForThatDocumentType() {
        Context context = RuntimeEnvironment.getApplication();
        InstructionsUtils utils = InstructionsUtils.INSTANCE;
        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();

        assertTrue(utils.shouldShowVizInstructions(context, flow, InternalDocumentType.PASSPORT));
        utils.markVizInstructionsUnderstood(context, InternalDocumentType.PASSPORT);

        assertFalse(utils.shouldShowVizInstructions(context, flow, InternalDocumentType.PASSPORT));
        assertTrue(utils.shouldShowVizInstructions(context, flow, InternalDocumentType.IDENTITY_CARD_TD1));
        assertTrue(utils.shouldShowNfcInstructions(context, flow, InternalDocumentType.PASSPORT));
        flow.setShouldOnlyShowInstructionsOnFirstUse(false);
        assertTrue(utils.shouldShowVizInstructions(context, flow, InternalDocumentType.PASSPORT));
    }
}
