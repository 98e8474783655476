/*
 * Checks where the launch splash leads and that the main screen's bottom tabs swap the fragment
 * shown in the R.id.fl container. With no saved sign-in the splash ends on LoginActivity; after
 * signIn it ends on MainActivity. Each tab tap is followed by shown(), which flushes pending
 * fragment transactions before finding the visible fragment. assertTab then compares a tab's icon
 * resource and label colour.
 */
package com.galvolio.sleep;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvolio.sleep.activity.LoginActivity;
import com.galvolio.sleep.activity.MainActivity;
import com.galvolio.sleep.fragment.DeviceControlFragment;
import com.galvolio.sleep.fragment.HomepageFragment;
import com.galvolio.sleep.fragment.MineFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void withoutTokenTheSplashOpensLogin() {
        // No signIn runs first, so the splash finds no token.
        assertTrue(StartApp.launch() instanceof LoginActivity);
    }

    @Test
    public void withTokenTheSplashOpensMainWhoseTabsSwitch() throws Exception {
        // Must run before launch, because the splash decides its target from the stored sign-in.
        signIn();
        MainActivity main = (MainActivity) StartApp.launch();
        assertEquals(HomepageFragment.class, shown(main).getClass());
        main.findViewById(R.id.ll_device).performClick();
        assertEquals(DeviceControlFragment.class, shown(main).getClass());
        // The tapped device tab now uses its selected icon and colour, and the home tab has gone
        // back to its plain icon and other colour.
        assertTab(main, R.id.ivDevice, R.id.tvDevice, R.mipmap.img_device_selected, R.color.color056cde);
        assertTab(main, R.id.ivMain, R.id.tvMain, R.mipmap.img_homepage, R.color.color2a2c33);
        main.findViewById(R.id.ll_mine).performClick();
        assertEquals(MineFragment.class, shown(main).getClass());
        main.findViewById(R.id.ll_homepage).performClick();
        assertEquals(HomepageFragment.class, shown(main).getClass());
    }

    /**
     * The icon is checked by the resource id its drawable was created from, read through the
     * Robolectric shadow. The label colour is compared with the colour resource resolved by the
     * activity.
     */
    private static void assertTab(Activity main, int icon, int label, int image, int colour) {
        assertEquals(image, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
        assertEquals(main.getColor(colour), ((TextView) main.findViewById(label)).getCurrentTextColor());
    }

    /**
     * Tab clicks commit fragment transactions that are not yet run, so they are executed first;
     * otherwise the previous fragment would still be found. Returns null when no visible fragment
     * sits directly in R.id.fl, and getClass() on that result then fails the test.
     */
    private static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            View view = f.getView();
            if (f.isVisible() && view != null && view.getParent() != null
                    && ((View) view.getParent()).getId() == R.id.fl) {
                return f;
            }
        }
        return null;
    }
}
