package com.belranex.answer.main;

import app.quiz.core.common.base.BaseActivity;
import app.quiz.core.common.base.BaseFragment;

/**
 * Only hosts the splash screen, which is provided by SplashFragment.
 */
public final class SplashActivity extends BaseActivity {

    @Override
    public BaseFragment createFragment() {
        return new SplashFragment();
    }
}
