/*
 * Routes one kind of callback from MainActivity to one action. The integer kind is checked twice:
 * invoke uses it to decide how to read the argument, and onEvent uses it again to choose the
 * handler, so a given instance always runs the same branch. Most event handlers return early if
 * the Event is already consumed, and call take() first, so each event is handled at most once. The
 * handlers share the activity's view models, binding, prefs and launchers, and the layout branch
 * fills binding or fallbackWebViewHolder, which later handlers reach through safe calls.
 */
package app.ui

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import app.config.ThemeConfig
import app.data.LimiterSettings
import app.databinding.ActivityMainBinding
import app.databinding.LayoutWebviewBinding
import app.di.Injector
import app.event.Event
import app.limiter.LimiterLauncher
import app.service.ServiceMessage
import app.session.Session
import app.viewmodel.ErrorMessage
import app.status.ProfileModel
import app.status.WeakLifecycleObserver
import app.toast.Toasts
import app.util.BaseUtil
import com.andromedavpn.pro.R
import com.quatanix.presenter.MainActivity
import com.quatanix.presenter.WebViewActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Kinds 0 to 16 expect an Event or null, and any other kind expects a ThemeConfig or null. An
 * argument of another type throws ClassCastException in invoke.
 */
class ActivityAction(val activity: MainActivity, private val kind: Int) : (Any?) -> Unit  {

	override fun invoke(p: Any?) {
		when(kind){
			// Every kind from 0 to 16 takes this same cast. The real choice is made by the same
			// kind in onEvent.
			0 -> onEvent(p as Event<*>?)
			1 -> onEvent(p as Event<*>?)
			2 -> onEvent(p as Event<*>?)
			3 -> onEvent(p as Event<*>?)
			4 -> onEvent(p as Event<*>?)
			5 -> onEvent(p as Event<*>?)
			6 -> onEvent(p as Event<*>?)
			7 -> onEvent(p as Event<*>?)
			8 -> onEvent(p as Event<*>?)
			9 -> onEvent(p as Event<*>?)
			10-> onEvent(p as Event<*>?)
			11-> onEvent(p as Event<*>?)
			12-> onEvent(p as Event<*>?)
			13-> onEvent(p as Event<*>?)
			14-> onEvent(p as Event<*>?)
			15-> onEvent(p as Event<*>?)
			16-> onEvent(p as Event<*>?)
			else -> {
				// A null config, a missing or false APP_LAYOUT_WEBVIEW_ENABLED or a device without
				// WebView selects the native layout.
				val config = p as ThemeConfig?
				val webViewEnabled = config?.bool("APP_LAYOUT_WEBVIEW_ENABLED")?.value == true &&
					activity.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
				// Only the native layout gets ConfigFragment in R.id.container. commit schedules
				// the transaction instead of running it at once, so it runs after setContentView
				// below has installed the layout that holds the container.
				if(!webViewEnabled) activity.supportFragmentManager.beginTransaction()
					.replace(R.id.container, ConfigFragment(), "config")
					.commit()
				setContentView(activity, webViewEnabled)
			}
		}
	}

	/**
	 * Kinds 0, 8 and 14 show an error. Kinds 9, 15 and 16 fall to the success message.
	 */
	private fun onEvent(event: Event<*>?){
		when(kind){
			0 -> activity.showErrorMessage(event)
			1->{
				// Kind 1 requires a non-null event, because !! throws on null. A consumed event
				// returns before any observer is added or any analytics are logged.
				if (event!!.consumed) return
				// If connected has no value yet, the event is left unconsumed, so a later delivery
				// can still handle it.
				val connected = activity.vpnViewModel.connected.value ?: return
				event.take()
				// The observer is added only when connected is true. It removes itself as soon as
				// connected stops being true. Otherwise it fades the connection card to full
				// opacity over 800 ms after a 1000 ms delay, then removes itself.
				if(connected) activity.vpnViewModel.connected.observeForever(WeakLifecycleObserver {
					if (activity.vpnViewModel.connected.value != true) {
						it.remove()
						return@WeakLifecycleObserver
					}

					activity.binding?.connectionCard?.apply{
						postDelayed({
							animate().alpha(1f).setDuration(800).start()
							it.remove()
						}, 1000)
					}
				})

				val analytics = Firebase.analytics
				val bundle = Bundle()
				// USER_ID is added only when there is a session user. CONFIG_ID and CONFIG_MODE
				// are added only when a config is also selected, and the mode falls back to
				// UNKNOWN. Without a user, CONFIG_CLICK is logged with an empty bundle.
				Session.userId?.also{uid->
					bundle.putString("USER_ID", uid)
					activity.connectionViewModel.selectedConfig().value?.also{
						bundle.putLong("CONFIG_ID", it.id.toLong())
						bundle.putString("CONFIG_MODE",
							activity.connectionViewModel.selectedConfig().value?.mode() ?: "UNKNOWN"
						)
					}
				}
				analytics.logEvent("CONFIG_CLICK", bundle)
			}
			2 ->{
				// The payload must be a String or null. A null payload does nothing at all, not
				// even hide the keyboard.
				val json = event!!.take() as String?
				if(json != null){
					try {
						// If no config is selected, the safe call skips only submit, and the
						// limiter still starts. An exception from either call becomes a toast, and
						// the keyboard is still hidden afterwards.
						activity.connectionViewModel.selectedConfig().value?.handler()?.submit(activity, json)
						LimiterLauncher.start(activity,
							Injector.of(activity).get(null, LimiterSettings::class, null) as LimiterSettings)
					} catch (e: Exception) {
						Toasts.make(activity, "Error: ${e.message}").show()
					}

					(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
						.hideSoftInputFromWindow(activity.binding?.root?.windowToken, 0)
				}
			}
			3 -> {
				if (event!!.consumed) return
				event.take()
				ServiceMessage.MSG_STATE_STOP.send(activity)
			}
			4 -> {
				if (event!!.consumed) return
				event.take()
				activity.showSuccessMessage(Event("LBL_SEARCHING_FOR_UPDATES"))
				// Stamping lastTime is skipped when prefs is null.
				activity.prefs?.edit()?.putLong("lastTime", System.currentTimeMillis())?.apply()
				// Without a user id, an empty string is passed to each load; the labels and the
				// theme are published once the fetch has brought them, before its configs.
				activity.connectionViewModel.refreshConfig(Session.userId ?: "") {
					activity.configViewModel.loadConfigs(Session.userId ?: "")
					activity.appViewModel.loadAppCards(Session.userId ?: "")
				}
				activity.vpnViewModel.observeSources(
					activity.appViewModel, activity.configViewModel, activity.connectionViewModel)
				// The 100 ms delay puts the state refresh after the fetch above has started; a
				// search refreshes the logs and connects nothing.
				activity.binding?.root?.postDelayed({
					activity.vpnViewModel.refreshLogs()
					// The observer is added only when a card state is present.
					activity.connectionViewModel.cardState().value?.apply{
						activity.vpnViewModel.connected.observeForever(ConfigObserver(this))
					}
				}, 100)
			}
			5 -> {
				if (event!!.consumed) return
				event.take()
				// Without loaded labels, the event is consumed but no dialog appears.
				val labels = activity.configViewModel.labels.value ?: return
				val title = labels.label("LBL_AUTHENTICATION_FAILED",
					activity.getString(R.string.auth_error_title))
				val msg = labels.label("LBL_AUTHENTICATION_FAILED_TEXT",
					activity.getString(R.string.auth_error_message))
				// Both the title and the message pass a string resource along with the key, and
				// their text fields build the ErrorMessage.
				activity.vpnViewModel.dialogEvent.value = Event(ErrorMessage(title.text, msg.text))
			}
			6 ->{
				if (event!!.consumed) return
				// A payload of true stops the session. False, null or any other value goes to the
				// permission path.
				if(event.take() == true)
					BaseUtil.stop(null, activity.connectionViewModel.session)
				else{
					// prepare returns an Intent while VPN permission is not yet granted and null
					// once it is, so only the granted case refreshes the state here.
					val i = VpnService.prepare(activity)
					if(i != null) activity.activityLauncher.launch(i) else
						activity.refreshConnectionState()
				}
			}
			7 -> {
				if (event!!.consumed) return
				// Without an APP_WEB_VIEW value, the event stays unconsumed and nothing opens. The
				// value is only checked and is not passed to WebViewActivity.
				activity.appViewModel.appConfig().value?.string(
					"APP_WEB_VIEW" )?.value?:return
				event.take()
				activity.startActivity(Intent(activity, WebViewActivity::class.java),
					ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_left, R.anim.slide_out_right)
						.toBundle())
			}
			8 -> activity.showErrorMessage(event)
			9 -> activity.showSuccessMessage(event)
			10 -> {
				if (event == null || event.consumed) return
				event.take()
				//Android 6 (API 23) and above (Battery)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					val mPowerManager: PowerManager =
						activity.getSystemService(Context.POWER_SERVICE) as PowerManager
					// The system dialog is requested only while the app is still subject to
					// battery optimization.
					if (!mPowerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
						//App is not ignore battery optimization
						val mIntent = Intent()
						mIntent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
						mIntent.data = Uri.parse("package:" + activity.packageName)
						activity.startActivity(mIntent)
					}
				}
			}
			11 -> {
				if (event == null || event.consumed) return
				event.take()
				activity.startActivity(SettingsIntent())
			}
			12 -> {
				if (event == null || event.consumed) return
				event.take()
				// Opens the hidden radio info screen, which moved packages after Android 10
				try {
					val intent = Intent(Intent.ACTION_MAIN)
					// NEW_TASK is needed because the start goes through the application context
					// rather than the activity.
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					when {
						Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q -> {
							intent.setClassName(
								"com.android.settings",
								"com.android.settings.RadioInfo"
							)

						}
						else -> {
							intent.setClassName(
								"com.android.phone",
								"com.android.phone.settings.RadioInfo"
							)

						}
					}
					activity.applicationContext.startActivity(intent)
				} catch (e: Exception) {
					Toasts.make(activity, e.toString()).show()
				}

			}
			13 ->{
				// Unlike the other kinds, a null event still opens WebViewActivity, with a null
				// URL extra. A non-null event supplies its payload as the URL.
				if (event?.consumed == true) return
				activity.startActivity(
					Intent(activity, WebViewActivity::class.java).apply {
						putExtra("URL", event?.take() as String?)
					},
					ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_left, R.anim.slide_out_right)
						.toBundle()
				)
			}
			14 -> activity.showErrorMessage(event)
			else -> activity.showSuccessMessage(event)
		}
	}

	private fun setContentView(activity: MainActivity, webViewEnabled: Boolean) {
		// The WebView feature is checked again here, so the web view layout needs both this check
		// and the flag.
		val root = when (activity
			.packageManager
			.hasSystemFeature(PackageManager.FEATURE_WEBVIEW) && webViewEnabled){
			true -> {
				// This branch does not set binding, so the handlers in onEvent that reach binding
				// through safe calls skip those steps on this layout.
				activity.fallbackWebViewHolder = LayoutWebviewBinding.inflate(activity.layoutInflater)
				activity.fallbackWebViewHolder?.apply{
					configBar = activity.configViewModel
					config = activity.appViewModel
					connection = activity.vpnViewModel
					vpnInfoModel = activity.connectionViewModel
					// extraViewModel must hold a ProfileModel. A null or other value throws
					// ClassCastException here and in the native branch.
					extra = activity.extraViewModel.value as ProfileModel
					// The lifecycle owner lets the bound layout observe the view models' LiveData
					// while the activity is active.
					lifecycleOwner = activity
				}
				activity.fallbackWebViewHolder?.root
			}
			else -> {
				activity.binding = ActivityMainBinding.inflate(activity.layoutInflater)
				activity.binding?.apply {
					configBar = activity.configViewModel
					config = activity.appViewModel
					connection = activity.vpnViewModel
					vpnInfoModel = activity.connectionViewModel
					extra = activity.extraViewModel.value as ProfileModel
					lifecycleOwner = activity
				}
				activity.binding?.root
			}
		}
		// root is whichever binding was just inflated.
		activity.setContentView(root)
	}
}
