package com.belranex.answer.mine

import com.belranex.answer.middle.base.BaseFragment
import com.svkj.dddt.R

/** The user's withdraw records. No server call gives any yet, so it shows its empty state. */
class WithdrawRecordFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_withdraw_record
}
