package com.velrifen.service

import android.util.Log
import app.logs.LogStore

/** The session's steps as the app's log shows them; a `%s` takes the step's detail. */
enum class SESSION_MONITOR(val level: Int, val text: String) {
    CONNECTING(Log.INFO, "Conectando..."),
    CONNECTED(Log.INFO, "Conectado"),
    AUTH_FAILED(Log.ERROR, "Falha na autenticação: %s"),
    CONNECTION_FAILED(Log.ERROR, "Falha na conexão: %s"),
    DROPPED(Log.WARN, "Conexão perdida, reconectando"),
}

/** Writes the session line of [step] into the app's log. */
fun MsgLog(step: SESSION_MONITOR, vararg args: Any?) = LogStore().add(step.level, step.text, *args)
