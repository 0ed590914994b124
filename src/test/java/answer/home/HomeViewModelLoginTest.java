/*
 * Checks the sign-in path through ensureLogin. For a signed-out user, ensureLogin returns false
 * and shows the login dialog. The login button is refused until the agreement box is ticked. A
 * ticked login closes the dialog, loads the user whose ID LoginManager holds and makes ensureLogin
 * true. Ads are switched off first, and the dialog's ad-login option must then be invisible.
 */
package answer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.main.MainActivity;
import com.belranex.answer.middle.base.AdManager;
import com.svkj.dddt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import answer.bean.SwitchInfo;
import app.answer.dialog.LoginManager;

@RunWith(RobolectricTestRunner.class)
public class HomeViewModelLoginTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    @Test
    public void ensureLoginSignsInThroughTheLoginDialog() {
        AdManager.INSTANCE.setSwitch(new SwitchInfo(false, false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeViewModel vm = new ViewModelProvider(activity).get(HomeViewModel.class);
        assertFalse(vm.ensureLogin(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_login_with_ad).getVisibility());

        View login = dialog.findViewById(R.id.tv_dialog_login);
        login.performClick();
        assertEquals("请勾选同意《隐私政策》和《用户协议》", ShadowToast.getTextOfLatestToast());
        // With the box unticked, the tap only shows a toast and leaves the dialog open.
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.cb_login)).setChecked(true);
        login.performClick();
        assertFalse(dialog.isShowing());
        // Sign-in finishes asynchronously; waitFor idles the main looper until user info arrives.
        AppTestSupport.waitFor(() -> vm.getUserInfo().getValue() != null);
        // The view model's user must be the one LoginManager signed in.
        String userId = LoginManager.Companion.getInstance().userId();
        assertEquals(userId, vm.getUserInfo().getValue().getUid());
        assertTrue(vm.ensureLogin(activity));
    }
}
