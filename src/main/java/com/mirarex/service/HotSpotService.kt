/*
 * Runs a foreground service that starts a ProxyThread on a port taken from the start intent and
 * shows an ongoing notification listing this device's IPv4 addresses with that port. The
 * HOTSPOT_START_SERVICE action builds the channel on API 26+, builds the notification with a stop
 * action and a tap target, enters the foreground, then starts the thread and sets the companion
 * isRunning flag. The stop action sends HOTSPOT_STOP_SERVICE back to this same service, which
 * stops it, removes the notification and interrupts the thread. onDestroy clears isRunning.
 */
package com.mirarex.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.andromedavpn.pro.R
import java.net.Inet4Address
import java.net.NetworkInterface
import proxy.ProxyThread
import helpers.NotificationHelper

class HotSpotService : Service() {
    /**
     * Set by the start branch and read by the stop branch, so both must reach the same service
     * instance.
     */
    var proxyThread: ProxyThread? = null

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // On a sticky restart the intent can be null, so neither branch runs and the service only
        // returns START_STICKY.
        when (intent?.action) {
            "HOTSPOT_STOP_SERVICE" -> {
                stopSelf()
                stopForeground(true)
                // A missing thread is skipped by the safe call, and a thread that is already
                // interrupted is not interrupted again.
                if(proxyThread?.isInterrupted != true) proxyThread?.interrupt()
            }
            "HOTSPOT_START_SERVICE" -> {
                // If the extra is missing, the port falls back to 8578.
                val port = intent.getIntExtra("PROXY_SERVER_PORT_KEY", 8578)

                // Notification channels exist only from API 26, so older releases use the
                // builder's channel id without one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper.prepareChannel()
                    NotificationHelper.createChannel().run {
                        NotificationHelper.configure(this)
                        NotificationHelper.applyDefaults(this)
                        val manager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        manager.createNotificationChannel(this)
                    }
                }

                val builder = NotificationCompat.Builder(this, NotificationHelper.HOTSPOT_CHANNEL_ID).also {
                    it.setContentTitle("HOTSPOT")
                    it.setStyle(
                        NotificationCompat.BigTextStyle().bigText(
                            getIpAddresses().joinToString("\n") { ip ->
                                "HOST: $ip PORT: $port"
                            }
                        )
                    )
                    it.setOnlyAlertOnce(true)
                    it.setOngoing(true)
                    it.priority = NotificationCompat.PRIORITY_HIGH
                    it.setUsesChronometer(true)


                    // From API 23 the PendingIntent is also made immutable.
                    val flags =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                    val stopIntent =
                        Intent(this, HotSpotService::class.java).let {
                            it.action = "HOTSPOT_STOP_SERVICE"
                            // Request code 1 keeps this service PendingIntent apart from the
                            // activity one, which uses 0.
                            PendingIntent.getService(this, 1, it, flags)
                        }
                    val action = NotificationCompat.Action(
                        R.drawable.ic_stop,
                        "PARAR",
                        stopIntent
                    )
                    it.addAction(action)


                    val flags2 =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PendingIntent.FLAG_IMMUTABLE
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    // The activity is named by a class string, and the flags start it in a fresh
                    // task.
                    val notificationIntent = Intent().apply {
                        setClassName(
                            this@HotSpotService,
                            "com.quatanix.presenter.MainActivity"
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    it.setSmallIcon(R.drawable.ic_hotspot)
                    it.setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            flags2,
                        ),
                    )


                }


                // The service's hashCode serves as the notification id.
                startForeground(hashCode(), builder.build())


                proxyThread = ProxyThread(port)
                proxyThread?.also(Thread::start)

                isRunning = true
            }
        }


        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
    }



    // First non-loopback IPv4 address of each network interface
    private fun getIpAddresses(): List<String> {
        // An interface with no non-loopback IPv4 address maps to an empty string, which the filter
        // then drops; a null interface list gives an empty list.
        return NetworkInterface.getNetworkInterfaces()?.toList()?.map { iface ->
            iface.inetAddresses.toList().firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                ?.hostAddress
                ?: ""
        }?.filter { it.isNotEmpty() } ?: emptyList()
    }


    companion object{
        /**
         * Set after a start and cleared in onDestroy, so other code can tell whether the service
         * is running.
         */
        var isRunning = false
    }



}
