/*
 * Prepares the paged result screen: at construction it reads the repository once to pick a title
 * from the document type and to decide which result pages appear, each page backed by its own
 * fragment. Later repository changes are not reflected. The two navigation methods both request
 * the Finish fragment and differ only in the boolean passed to the navigation request.
 */
package app.readid.mapping;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.fragments.BasePagerFragment;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.utils.NavigationRequest;
import com.pelmelin.core.viewmodels.NavigatableViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.res.ViewIds;

import nl.galtatia.mrtd.model.ReadIDSession;

import app.nfc.NfcDataResultFragment;
import app.nfc.NfcSecurityResultFragment;

import results.ResultData;
import results.ResultPages;

public final class PagerViewModel extends NavigatableViewModel {
    private final ReadIDDataRepository repository;
    private final int titleResId;
    private final java.util.List<BasePagerFragment.Page> pages;

    public PagerViewModel(ReadIDDataRepository readIDDataRepository) {
        Intrinsics.checkNotNullParameter(readIDDataRepository, "readIDDataRepository");
        repository = readIDDataRepository;
        // Both helpers read the repository, so it must be assigned before they run.
        titleResId = resolveTitleResId();
        pages = createPages();
    }

    /**
     * Default-argument bridge: bit 0 of i selects the ServiceLocator repository in place of the
     * argument.
     */
    public /* synthetic */ PagerViewModel(
            ReadIDDataRepository readIDDataRepository,
            int i,
            DefaultConstructorMarker defaultConstructorMarker
    ) {
        this((i & 1) != 0 ? ServiceLocator.INSTANCE.getReadIDDataRepository() : readIDDataRepository);
    }

    public PagerViewModel() {
        this(null, 1, null);
    }

    public final java.util.List<BasePagerFragment.Page> getPages() {
        return pages;
    }

    public final int getTitleResId() {
        return titleResId;
    }

    public final void navigateToFinish() {
        navigateTo(new NavigationRequest.ToFragment(Finish.class, false));
    }

    /**
     * Same target as navigateToFinish. The only difference is the true flag passed to the
     * navigation request.
     */
    public final void navigateToFinishAndClear() {
        navigateTo(new NavigationRequest.ToFragment(Finish.class, true));
    }

    /**
     * Driving licence types share one title, and both identity-card formats share another.
     * Passport and every unlisted type fall back to the passport title.
     */
    private final int resolveTitleResId() {
        InternalDocumentType internalDocumentType = repository.getInternalDocumentType();
        switch (internalDocumentType) {
            case EU_DRIVING_LICENCE:
            case DRIVING_LICENCE:
                return ViewIds.drivingLicenceTitle;
            case IDENTITY_CARD_TD1:
            case IDENTITY_CARD_TD2:
                return ViewIds.identityCardTitle;
            case PASSPORT:
                return ViewIds.passportTitle;
            default:
                return ViewIds.passportTitle;
        }
    }

    /**
     * The data page, when shown, always comes before the security page. Either may be left out, so
     * the list can be empty.
     */
    private final java.util.List<BasePagerFragment.Page> createPages() {
        java.util.List<BasePagerFragment.Page> pages = new ArrayList();
        ReadIDSession readIDSession = repository.getReadIDSession();
        Flow flow = repository.getFlow();

        if (ResultPages.showsDataPage(
                flow,
                readIDSession,
                ResultData.from(repository)
        )) {
            pages.add(new BasePagerFragment.Page(
                    ViewIds.dataPageTitle,
                    NfcDataResultFragment.class,
                    0
            ));
        }

        if (ResultPages.showsSecurityPage(flow)) {
            pages.add(new BasePagerFragment.Page(
                    ViewIds.securityPageTitle,
                    NfcSecurityResultFragment.class,
                    0
            ));
        }

        return pages;
    }
}
