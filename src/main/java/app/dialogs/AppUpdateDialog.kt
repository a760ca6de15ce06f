/*
 * Builds a non-cancelable update dialog: onCreateView inflates dialog_app_update, onViewCreated attaches
 * the app and config view models, places the binding's root in a ProgressDialog and wires
 * DialogHelper callbacks. Each value from appViewModel.updateState() is kept in message and passed
 * to the helper, so later clicks can redraw the default state with the latest text. onViewCreated relies on
 * binding already being set, and it returns before registering any observer or callback when
 * binding or its root is null.
 */
package app.dialogs

import app.dispatch.DispatchLambda
import app.ui.LiveDataObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.UpdateDialogBinding
import app.update.DialogHelper
import app.status.AppCardModel as AppViewModel
import app.status.ConfigListViewModel as ConfigViewModel
import com.andromedavpn.pro.R

class AppUpdateDialog : Fragment() {
    var updateHelper: DialogHelper? = null
    var binding: UpdateDialogBinding? = null
    /**
     * Holds the latest updateState() text. It stays null until the first emission and is read by
     * the tertiary-click and primary-button handlers.
     */
    var message: String? = null
    var dialog: ProgressDialog? = null

    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(requireActivity())
    }
    val configViewModel: ConfigViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConfigViewModel.from(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // Each call creates a new helper, so the callbacks below belong only to this instance.
        updateHelper = DialogHelper(requireActivity())
        updateHelper?.binding = binding

        binding?.let { impl ->
            // store the model on the binding, mark it dirty and request a rebind
            impl.mCardModel = appViewModel
            synchronized(impl) {
                impl.mDirtyFlags = impl.mDirtyFlags or 8L
            }
            impl.notifyPropertyChanged(1)
            impl.requestRebind()
        }
        binding?.setConfigViewModel(configViewModel)
        binding?.lifecycleOwner = viewLifecycleOwner

        dialog = ProgressDialog(requireContext())
        dialog?.setContentView(binding?.root ?: return)
        dialog?.setCancelable(false)

        // The observer both caches the text and shows it at once, so the cached value and the
        // displayed value stay in step.
        appViewModel.updateState().observe(viewLifecycleOwner) {
            message = it
            updateHelper?.showMessage(message)
        }
        // Each new update opens the dialog once (DispatchLambda id 7).
        appViewModel.updateAvailable.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(7, this)))

        // A primary click switches the helper to progress. The secondary click and onDismissed
        // both dismiss the dialog.
        updateHelper?.onPrimaryClick = {
            updateHelper?.showProgress()
        }

        updateHelper?.onSecondaryClick = {
            dialog?.dismiss()
        }

        updateHelper?.onTertiaryClick = {
            updateHelper?.showDefault(message)
        }

        updateHelper?.onDismissed = {
            dialog?.dismiss()
        }

        binding?.contentProgress?.setOnClickListener {
            updateHelper?.showDefault(message)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View? {
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.dialog_app_update, group, false) as UpdateDialogBinding?
        return binding?.root
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
