/*
 * Publishes the photos result page. The constructor runs the photos page use case once and sets
 * items to its result, and nothing in this class updates it afterwards.
 */
package app.readid.animation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nextscreen.BuildVIZResultPhotosPageUseCase;

import viz.UseCaseLocator;

public final class PhotosResultViewModel extends ViewModel {
    /**
     * Read-only view of mutableItems for observers.
     */
    private final LiveData<List<ResultPageItem>> items;
    private final MutableLiveData<List<ResultPageItem>> mutableItems;

    public PhotosResultViewModel() {
        // Mask 1 makes the use case come from UseCaseLocator.
        this(null, 1, null);
    }

    public PhotosResultViewModel(BuildVIZResultPhotosPageUseCase buildVIZResultPhotosPageUseCase) {
        super();
        this.mutableItems = new MutableLiveData<>();
        this.items = this.mutableItems;
        // setValue runs on the constructing thread, which LiveData requires to be the main thread.
        this.mutableItems.setValue(buildVIZResultPhotosPageUseCase.build());
    }

    // Fills in the default use case when bit 1 of the mask is set.
    public PhotosResultViewModel(BuildVIZResultPhotosPageUseCase buildVIZResultPhotosPageUseCase, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? UseCaseLocator.INSTANCE.buildVIZResultPhotosPageUseCase() : buildVIZResultPhotosPageUseCase);
    }

    public final LiveData<List<ResultPageItem>> getItems() {
        return this.items;
    }
}
