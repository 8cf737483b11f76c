package pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.mrz.flows.VIZOnlyBothSidesFlow;

import java.util.Collections;
import java.util.List;

import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;

import org.junit.Test;

/** A both-sides flow for a TD1 card captures the MRZ side first, then the other side. */
public class PageCaptureConfigurationsTest {
    @Test
    public void bothSidesFlowAsksForTheMrzSideThenTheOtherSide() {
        VIZOnlyBothSidesFlow flow = new VIZOnlyBothSidesFlow();
        List<InternalDocumentType> types = Collections.singletonList(InternalDocumentType.IDENTITY_CARD_TD1);

        List<PageCaptureConfiguration> first = PageCaptureConfigurations.INSTANCE.pageCaptureConfigurations(flow, types, null);
        assertEquals(Collections.singletonList(PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK), first);
        PageType captured = PageCaptureMapper.INSTANCE.pageTypeOf(first.get(0));
        assertEquals(PageType.IDENTITY_CARD_TD1_BACK, captured);

        List<PageCaptureConfiguration> second = PageCaptureConfigurations.INSTANCE.pageCaptureConfigurations(flow, types, captured);
        assertSame(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, second.get(0));
    }
}
