package com.pelmelin.core.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.results.DeviceNFCLocation;
import com.pelmelin.core.results.DocumentNFCLocation;
import com.pelmelin.core.viewmodels.NFCAnimationViewData;
import com.pelmelin.core.viewmodels.VIZAnimationViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.animation.VizAnimationInstructionView;
import app.nfc.animation.NfcAnimationInstructionView;

/**
 * An instruction animation plays the flow's play count times, then reports it finished once and
 * stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstructionAnimationPlayCountTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int finished;
    private long finishedAfterMs;

    private void playAndWait(InstructionView<?> instruction, int playCount) {
        AnimationView animationView = new AnimationView(context);
        animationView.setInstructionView(instruction);
        animationView.setPlayCount(playCount);
        long start = SystemClock.uptimeMillis();
        animationView.setListener(() -> {
            finished++;
            finishedAfterMs = SystemClock.uptimeMillis() - start;
        });
        animationView.startAnimation();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    }

    @Test
    public void vizPassportInstructionFinishesAfterItsSecondPlay() {
        VizAnimationInstructionView instruction = new VizAnimationInstructionView(context);
        instruction.initAnimation(new VIZAnimationViewData(new UIResources(), PageType.PASSPORT_DATA_PAGE_FRONT));
        playAndWait(instruction, 2);

        // One play of the data-page instruction takes about 5.6 s (its move step is empty).
        assertEquals(1, finished);
        assertTrue(finishedAfterMs > 2 * 5000 && finishedAfterMs < 3 * 5000);
    }

    @Test
    public void nfcIdentityCardInstructionFinishesAfterOnePlay() {
        NfcAnimationInstructionView instruction = new NfcAnimationInstructionView(context);
        instruction.initAnimation(new NFCAnimationViewData(new UIResources(), InternalDocumentType.IDENTITY_CARD_TD1,
                DeviceNFCLocation.BACK_TOP_MIDDLE, DocumentNFCLocation.IDENTITY_CARD_MIDDLE));
        playAndWait(instruction, 1);

        // One play with the phone flip takes about 7.4 s; a replay would end after 14 s.
        assertEquals(1, finished);
        assertTrue(finishedAfterMs > 6000 && finishedAfterMs < 2 * 6000);
    }
}
