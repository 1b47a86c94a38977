package streetview;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps one fragment per tab: it is created on first selection, then attached and detached, so its
 * state survives tab switches.
 */
public class TabListener<T extends Fragment> implements WifiP2pManager.ActionListener{
    private  T mFragment;
    private final Activity mActivity;
    private final String mTag;
    private final Class<T> mClass;

    /**
     * Constructor used each time a new tab is created.
     * @param activity  The host Activity, used to instantiate the fragment
     * @param tag  The identifier tag for the fragment
     * @param clz  The fragment's Class, used to instantiate the fragment
     */
    public TabListener(Activity activity, String tag, Class<T> clz) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
    }

    public void onTabSelected(TabLayout.Tab tab, FragmentTransaction ft) {
        // Check if the fragment is already initialized
        if (mFragment == null) {
            // If not, instantiate and add it to the activity
            mFragment = mClass.cast(Fragment.instantiate(mActivity, mClass.getName()));
            // The fragment is placed in the activity's root content view under mTag, so it can be
            // found by that tag later.
            ft.add(android.R.id.content, mFragment, mTag);
        } else {
            // If it exists, simply attach it in order to show it
            ft.attach(mFragment);
        }
    }

    public void onTabUnselected(TabLayout.Tab tab, FragmentTransaction ft) {
        // Nothing to detach if the tab was never selected.
        if (mFragment != null) {
            // Detach the fragment, because another one is being attached
            ft.detach(mFragment);
        }
    }

    public void onTabReselected(TabLayout.Tab tab, FragmentTransaction ft) {
        // User selected the already selected tab. Usually do nothing.
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(int reason) {

    }
}
