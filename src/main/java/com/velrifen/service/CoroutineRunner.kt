package com.velrifen.service

import connection.ConnectionManager
import connection.Tunnel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import kotlin.coroutines.coroutineContext

/**
 * One session of the service's connection manager: opens the tunnel and holds it until the
 * session job is cancelled. A failure ends in its state with a log line; an unexpected drop
 * hands over to the manager's reconnect handler.
 */
suspend fun CoroutineRunner(service: DtVpnService) {
    val manager = VpnServiceManager.connectionManager ?: return
    val tunnel = Tunnel()
    try {
        runInterruptible(Dispatchers.IO) { manager.open(tunnel) }
        MsgLog(SESSION_MONITOR.CONNECTED)
        manager.stateHandler("CONNECTED")
        runInterruptible(Dispatchers.IO) { tunnel.awaitClosed() }
        coroutineContext.ensureActive()
        MsgLog(SESSION_MONITOR.DROPPED)
        manager.reconnectHandler()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        coroutineContext.ensureActive()
        val step = if (e is ConnectionManager.AuthFailedException) {
            SESSION_MONITOR.AUTH_FAILED
        } else {
            SESSION_MONITOR.CONNECTION_FAILED
        }
        MsgLog(step, e.message ?: e.toString())
        manager.stateHandler(step.name)
    } finally {
        tunnel.close()
    }
}
