package com.belranex.answer.main;

import com.belranex.answer.middle.base.BaseFragment;
import com.belranex.answer.middle.base.BaseFragmentActivity;

/**
 * Hosts the main screen, MainFragment. It is single top, so the notification brings it back.
 */
public final class MainActivity extends BaseFragmentActivity {

    @Override
    public BaseFragment createFragment() {
        return new MainFragment();
    }
}
