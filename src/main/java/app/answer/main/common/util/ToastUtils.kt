/*
 * Small UI helpers: short toasts, finding the activity behind a context, and opening a
 * BaseFragment subclass in ModuleActivity by class name.
 */
package app.answer.main.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.belranex.answer.middle.base.BaseFragment
import com.belranex.answer.middle.base.ModuleActivity
import com.belranex.answer.middle.util.findLifecycleOwner

object ToastUtils {

    @JvmStatic
    fun showToast(context: Context?, msg: String) {
        // A null context shows nothing.
        context ?: return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** The activity behind this context, or null. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? = context?.findLifecycleOwner()

    /** Opens the fragment's class in ModuleActivity; args become the activity's extras. */
    @JvmStatic
    fun startFragment(from: Fragment, fragment: BaseFragment, args: Bundle?) {
        // Only the fragment's class goes into the intent, so state held by this instance does not
        // travel; pass it in args.
        startFragment(from.requireContext(), fragment.javaClass, args)
    }

    @JvmStatic
    fun startFragment(context: Context, fragment: Class<out BaseFragment>, args: Bundle?) {
        // The extra holds the fully qualified class name.
        val intent = Intent(context, ModuleActivity::class.java).putExtra("fragmentName", fragment.name)
        // args are merged at the top level of the extras, so a "fragmentName" key in args would
        // replace the one set above.
        args?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }
}
