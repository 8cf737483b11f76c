package nl.galtatia.onboarding.activities;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelmelin.core.ReadIDUI;

import app.identification.flow.InvisibleTopBarFragment;
import app.identification.flow.SuccessFragment;

import navigation.BackTargetProvider;
import navigation.FlowNavigator;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

import passport.AppLogger;
import passport.ScreenSecurity;

import base.BaseActivity;

import ui.binding.ActivityMainBinding;

public class MainActivity extends BaseActivity implements FlowNavigator {

    private static final String TAG = MainActivity.class.getCanonicalName();
    private Handler handler;
    private boolean instanceStateSaved = true, navigationBlocked = false, resumed;

    @Override
    public void backTo(Class<? extends Fragment> targetFragmentTag) {
        popBackStackTo(targetFragmentTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenSecurity.secureWindow(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(ActivityMainBinding.inflate(getLayoutInflater()).getRoot());
        handler = new Handler();

        ReadIDUI.initEngine(MainActivity.this);
        if (savedInstanceState == null) {
            showFragment(InvisibleTopBarFragment.class, true, null, false);
        }
    }

    @Override
    public void nextTo(Class<? extends Fragment> nextFragmentClass, Bundle args) {
        showFragment(nextFragmentClass, false, args, false);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() <= 0) {
            finish();
        } else {
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);

                Fragment fragment = fm.findFragmentByTag(entry.getName());

                if (fragment instanceof BackTargetProvider && fragment.isVisible()) {
                    Class<? extends Fragment> backTarget = ((BackTargetProvider) fragment).getBackTarget();
                    popBackStackTo(backTarget);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        // The session is only ended when no instance state was saved for recreation
        if (instanceStateSaved) {
            Application application = getApplication();

            if (application instanceof OnboardingApplication) {
                ((OnboardingApplication) application).endSessionWithCookies();
            }
        }

        instanceStateSaved = true;
    }

    @Override
    protected void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = false;
    }

    private void popBackStackTo(Class<? extends Fragment> targetFragmentClass) {
        if (targetFragmentClass != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment hiddenFragment = fragmentManager.findFragmentByTag(targetFragmentClass.getCanonicalName());

            if (hiddenFragment != null && hiddenFragment.isVisible()) {
                showFragment(targetFragmentClass, false, hiddenFragment.getArguments(), true);
                return;
            }
        }

        // Block navigation if the parameters are invalid or navigation has recently been performed
        if (targetFragmentClass == null || isNavigationBlocked() || isDestroyed() || isFinishing()) {
            return;
        }

        // Finish the activity instead of navigating to this fragment
        if (targetFragmentClass == SuccessFragment.class) {
            finish();
            return;
        }

        // Check if destination is in backstack. If so, use popBackstack to remove other fragments
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                int id = fm.getBackStackEntryAt(i).getId();
                Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());

                // Stop once the destination fragment is reached
                if (fragment != null && fragment.getClass() == targetFragmentClass) {
                    return;
                }
                if(resumed)
                {
                    fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } else {
            finish();
        }
    }

    private void showFragment(Class<? extends Fragment> nextFragmentClass, boolean restore, Bundle args, boolean prevTransition) {
        if (OnboardingApplication.getInstance().isSessionExpired()) {
            handleSessionExpired();
            return;
        }

        // Block navigation if the parameter is invalid or navigation has recently been performed
        if (nextFragmentClass == null || isNavigationBlocked() || isDestroyed() || isFinishing()) {
            return;
        }

        if (nextFragmentClass == SuccessFragment.class) {
            finish();
            return;
        }

        Fragment fragment = getFragment(nextFragmentClass, args);

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (restore) {
                transaction.add(R.id.fragmentContainer, fragment, nextFragmentClass.getCanonicalName());
            } else {
                transaction.setReorderingAllowed(true);

                if (prevTransition) {
                    transaction.setCustomAnimations(
                            R.anim.slide_in_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right);
                } else {
                    transaction.setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }

                transaction.addToBackStack(nextFragmentClass.getCanonicalName());
                transaction.replace(R.id.fragmentContainer, fragment, nextFragmentClass.getCanonicalName());
            }

            transaction.commit();
        }
    }

    private Fragment getFragment(Class<? extends Fragment> nextFragment, Bundle args) {
        if (nextFragment == null) {
            return null;
        }

        try {
            Fragment fragment = nextFragment.getConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception ex) {
            AppLogger.logDebug(TAG, "getFragment: " + ex.getMessage());
            return null;
        }
    }

    private boolean isNavigationBlocked() {
        if (navigationBlocked)
            return true;

        navigationBlocked = true;
        handler.postDelayed(this::unblockNavigation, 500);

        return false;
    }

    private void unblockNavigation() {
        navigationBlocked = false;
    }
}
