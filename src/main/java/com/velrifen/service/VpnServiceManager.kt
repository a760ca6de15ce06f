/*
 * Holds the process-wide VPN session state in one object: the parsed tunnel config, the connection
 * manager, a soft reference to the running DtVpnService, the session coroutine job and the
 * notification builder. startSsh parses a JSON profile into one of four config types chosen by its
 * mode, stores it and starts DtVpnService. connect registers a receiver for the notification's
 * broadcast actions, sets the state to CONNECTING and shows the foreground notification. It then
 * creates the ConnectionManager once and launches a new session job. updateState records the state
 * and broadcasts it to the activity, and updateNotificationState redraws the notification from it;
 * the methods that need the service return early or skip their work when the soft reference is
 * empty.
 */
package com.velrifen.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.andromedavpn.pro.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import connection.ConnectionManager
import tunnel.ProxyConfig
import tunnel.SslConfig
import tunnel.SslProxyConfig
import tunnel.SshConfig
import tunnel.SshProxyConfig
import events.StateReceiver
import events.StateMap
import java.lang.ref.SoftReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import callback.CallbackHolder
import helpers.NotificationHelper
import helpers.ServiceDefaults
import ports.asPortSet

object VpnServiceManager {

    /**
     * Passed to the ConnectionManager when connect creates it.
     */
    val callbackHolder = CallbackHolder()

    /**
     * Written by startSsh and read by connect and by the notification title.
     */
    var config: ProxyConfig? = null
    var connectionManager: ConnectionManager? = null
    /**
     * A soft reference can be cleared by the garbage collector, so every use calls get() and
     * handles null.
     */
    var serviceRef: SoftReference<DtVpnService>? = null

    /**
     * The JOB represents the current connection (has its own context)
     */
    var sessionJob: Job? = null
    /**
     * Created and registered only once, on the first connect.
     */
    var receiver: StateReceiver? = null
    /**
     * Built once and reused, so the notification actions are added a single time.
     */
    var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * Used as the key for StateMap's notification text; only "CONNECTED" selects the on icon.
     */
    var state = "DISCONNECTED"
    var enabled = true


    @JvmStatic
    fun startSsh(context: Context, json: String?) {
        // A null or malformed json, or any missing field, throws here or below before config is
        // stored or the service is started.
        val obj = Gson().fromJson(json, JsonObject::class.java)
        val auth = obj["auth"].asJsonObject
        val dns = obj["dns_server"].asJsonObject
        val server = obj["server"].asJsonObject
        val mode = obj["mode"].asString


        // SSH modes carry a payload, SSL modes carry sni and tls_version, and the proxy modes also
        // read the proxy host and port.
        val config = when (mode) {

            "SSH_DIRECT" -> {
                SshConfig(
                    name = obj["name"].asString,
                    host = server["host"].asString,
                    port = server["port"].asInt,
                    username = auth["username"].asString,
                    password = auth["password"].asString,
                    dns1 = dns["dns1"].asString,
                    dns2 = dns["dns2"].asString,
                    udpPorts = obj["udp_ports"].asJsonArray.asPortSet(),
                    payload = obj["payload"].asString

                )
            }

            "SSH_PROXY" -> {
                val proxy = obj["proxy"].asJsonObject

                SshProxyConfig(
                    name = obj["name"].asString,
                    host = server["host"].asString,
                    port = server["port"].asInt,
                    username = auth["username"].asString,
                    password = auth["password"].asString,
                    dns1 = dns["dns1"].asString,
                    dns2 = dns["dns2"].asString,
                    udpPorts = obj["udp_ports"].asJsonArray.asPortSet(),
                    payload = obj["payload"].asString,
                    proxyHost = proxy["host"].asString,
                    proxyPort = proxy["port"].asInt
                )
            }

            "SSL_DIRECT" -> {
                SslConfig(
                    name = obj["name"].asString,
                    host = server["host"].asString,
                    port = server["port"].asInt,
                    username = auth["username"].asString,
                    password = auth["password"].asString,
                    dns1 = dns["dns1"].asString,
                    dns2 = dns["dns2"].asString,
                    udpPorts = obj["udp_ports"].asJsonArray.asPortSet(),
                    sni = obj["sni"].asString,
                    tlsVersion = obj["tls_version"].asString
                )
            }

            "SSL_PROXY" -> {
                val proxy = obj["proxy"].asJsonObject

                SslProxyConfig(
                    name = obj["name"].asString,
                    host = server["host"].asString,
                    port = server["port"].asInt,
                    username = auth["username"].asString,
                    password = auth["password"].asString,
                    dns1 = dns["dns1"].asString,
                    dns2 = dns["dns2"].asString,
                    udpPorts = obj["udp_ports"].asJsonArray.asPortSet(),
                    sni = obj["sni"].asString,
                    tlsVersion = obj["tls_version"].asString,
                    proxyHost = proxy["host"].asString,
                    proxyPort = proxy["port"].asInt,
                    payload = obj["payload"].asString
                )
            }

            else -> {
                // An unknown mode throws, and the previously stored config stays in place.
                throw IllegalArgumentException("Invalid mode: $mode")
            }
        }

        // The local val shadows the property, so the object name is needed to assign it.
        VpnServiceManager.config = config

        val intent = Intent(context, DtVpnService::class.java)
        // On API 26+ the start goes through NotificationHelper instead of startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.startForegroundService(context, intent)
        } else {
            context.startService(intent)
        }
    }


    @JvmStatic
    fun startForegroundNotification() {


        // Without a live service, nothing is shown.
        val vpnService = serviceRef?.get() ?: return
        // Below API 26 the channel id stays empty, since channels are not used there.
        var channelId = ""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.prepareChannel()
            NotificationHelper.createVpnChannel().apply {
                NotificationHelper.configure(this)
                NotificationHelper.applyDefaults(this)
                (vpnService
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(this)
            }
            channelId = NotificationHelper.VPN_CHANNEL_ID
        }

        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

        // The builder is made once per service (stop() clears it) and reused; the title is set on
        // each start below, so it follows config.name.
        if (notificationBuilder == null) {
            notificationBuilder = NotificationCompat.Builder(vpnService, channelId).apply {
                setContentTitle(config?.name)
                setOnlyAlertOnce(true)
                setOngoing(true)

                val context = serviceRef?.get()

                // The two broadcasts differ only in their extras, which PendingIntent matching
                // ignores, so request codes 0 and 1 keep them separate.
                addAction(
                    R.drawable.ic_autorenew,
                    context?.getString(R.string.vpn_reconnect),
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        Intent("DT_ACTION_SERVICE").apply {
                            // These key values, 14 here and 11 below, are what the
                            // DT_ACTION_SERVICE receiver registered in connect gets.
                            putExtra(
                                "key",
                                14
                            )
                        },
                        flags
                    )
                )


                addAction(
                    R.drawable.ic_stop,
                    context?.getString(R.string.vpn_stop),
                    PendingIntent.getBroadcast(
                        context,
                        1,
                        Intent("DT_ACTION_SERVICE").apply {
                              putExtra(
                                "key",
                                11
                            )
                        },
                        flags
                    )
                )



                priority = NotificationCompat.PRIORITY_HIGH
                setUsesChronometer(true)
            }

        }

        val flags2 =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

        val notificationIntent = Intent().apply {
            setClassName(
                vpnService, "com.quatanix.presenter.MainActivity"
            )
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        // The title, icon and tap target are reset on every call, so a new config name shows up;
        // id 1663 matches updateNotificationState, so later updates replace this notification.
        notificationBuilder?.apply {
            setContentTitle(config?.name)
            setSmallIcon(R.drawable.ic_rocket_off)
            setContentIntent(
                PendingIntent.getActivity(
                    vpnService,
                    0,
                    notificationIntent,
                    flags2,
                ),
            )


        }?.build()?.also {
            vpnService.startForeground(
                1663,
                it
            )
        }

    }


    @JvmStatic
    fun updateNotificationState() {

        val vpnService = serviceRef?.get()
        // StateMap turns the state string into the text shown under the title.
        notificationBuilder?.setContentText(
            StateMap().get(
                state
            )
        )

        // For example, "CONNECTING" keeps the off icon and "CONNECTED" switches it to the on icon.
        notificationBuilder?.setSmallIcon(
            when (state) {
                "CONNECTED" -> R.drawable.ic_rocket_on
                else -> {
                    R.drawable.ic_rocket_off
                }
            }
        )


        // A service that is gone skips the update.
        (vpnService
            ?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.also { manager ->
            notificationBuilder?.build()?.also {
                // Posting with the foreground id 1663 replaces the existing notification instead
                // of adding a new one.
                manager.notify(
                    1663,
                    it
                )
            }
        }


    }


    /**
     * This method and connect lock the same object monitor, so a state change cannot interleave
     * with a connect.
     */
    @Synchronized
    fun updateState(state: String) {
        VpnServiceManager.state = state
        // The screen's ActivityActionReceiver follows the state.
        serviceRef?.get()?.let { it.sendBroadcast(Intent("DT_ACTION_ACTIVITY").setPackage(it.packageName).putExtra("state", state)) }
    }

    /**
     * Without a live service, connect does nothing.
     */
    @Synchronized
    fun connect() {
        val vpnService = serviceRef?.get() ?: return

        // The receiver is registered only once, so later connects reuse the first registration.
        if (receiver == null) {
            receiver = StateReceiver()
            val filter = IntentFilter("DT_ACTION_SERVICE")
            // Not exported (below API 33 ContextCompat guards it with the app's own signature
            // permission): only this app's notification reaches it.
            ContextCompat.registerReceiver(vpnService, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }




        // The state is set first so the notification drawn next shows the CONNECTING text.
        updateState("CONNECTING")
        startForegroundNotification()
        updateNotificationState()

        // The manager is created once and reused; a null config returns here before any manager
        // exists.
        if (connectionManager == null) {
            connectionManager = ConnectionManager(
                vpnService, callbackHolder,
                config ?: return
            )

            connectionManager?.apply {
                stateHandler = ServiceDefaults.STATE_HANDLER
                reconnectHandler = ServiceDefaults.RECONNECT_HANDLER
            }

        }


        // Any previous session is cancelled before a new one is launched.
        sessionJob?.cancel()


        serviceRef?.get()?.resetConnection()





        // runBlocking holds the calling thread, and with it the monitor, until MsgLog returns.
        runBlocking {
            MsgLog(SESSION_MONITOR.CONNECTING)
        }

        // A reused manager gets the latest config from startSsh; a null config ends connect here
        // without launching a job.
        connectionManager?.config = config ?: return
        // The job is kept so the next connect can cancel it.
        sessionJob = CoroutineScope(Dispatchers.Default)
            .launch {
                CoroutineRunner(
                    vpnService
                )
            }
    }


}
