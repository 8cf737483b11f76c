package com.pelmelin.core.events;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host tracker sees a screen_presented event with the public document and page names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenPresentedTest {
    @Test
    public void cnisBackPageIsReportedAsIdentityCardBack() {
        ScreenPresented event = new ScreenPresented(ReadIDEvent.VALUE_SCREEN_VIZ_SCAN,
                InternalDocumentType.CNIS, PageType.CNIS_BACK);

        assertEquals("screen_presented", event.getName());
        assertEquals("viz_scan", event.getAttributes().getString("screen"));
        assertEquals("identity_card", event.getAttributes().getString("document_type"));
        assertEquals("identity_card_back", event.getAttributes().getString("page_type"));
    }
}
