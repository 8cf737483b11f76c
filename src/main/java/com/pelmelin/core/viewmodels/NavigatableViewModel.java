/*
 * Base ViewModel that publishes navigation requests through LiveData: subclasses post with
 * navigateTo, observers read getNavigation and then clear it with markNavigationRequestHandled.
 */
package com.pelmelin.core.viewmodels;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelmelin.core.utils.NavigationRequest;

@Keep
public class NavigatableViewModel extends ViewModel {

    private final MutableLiveData<NavigationRequest> _navigation = new MutableLiveData<>();
    private final LiveData<NavigationRequest> navigation = _navigation;

    public final LiveData<NavigationRequest> getNavigation() {
        return navigation;
    }

    /**
     * Clearing stops a re-attached observer from replaying the old request, so observers must
     * ignore null values.
     */
    public final void markNavigationRequestHandled() {
        _navigation.setValue(null);
    }

    protected final void navigateTo(NavigationRequest navigationRequest) {
        _navigation.setValue(navigationRequest);
    }

}
