/*
 * Hosts a SplashFragment, returning a new one from BaseFragmentActivity's createFragment hook.
 */
package com.belranex.answer.main;

import com.belranex.answer.middle.base.BaseFragment;
import com.belranex.answer.middle.base.BaseFragmentActivity;

public final class SplashActivity extends BaseFragmentActivity {

    @Override
    public BaseFragment createFragment() {
        return new SplashFragment();
    }
}
