/*
 * Stand-in for the TV that the remote drives (a device on the local network, found by network
 * service discovery): listens on 127.0.0.1, reads the remote's ProtoWire frames (field 10: a key,
 * its key code in field 1; field 90: an app launch, the package in field 1), records what it got
 * and answers each frame (field 1: 1 when done, 0 when not; field 2: its text).
 */
package com.taldemex.cabinet.stubs

import com.taldemex.cabinet.ProtoField
import com.taldemex.cabinet.ProtoWire
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class TvStandIn : AutoCloseable {
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = server.localPort

    /** The key codes that arrived, in order. */
    val keys = CopyOnWriteArrayList<Int>()

    /** The packages of the apps it was asked to launch. */
    val launches = CopyOnWriteArrayList<String>()

    init {
        thread(isDaemon = true) {
            while (true) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { socket.use(::serve) }
            }
        }
    }

    private fun serve(socket: Socket) {
        while (true) {
            val fields = runCatching { ProtoWire.fields(ProtoWire.readFrame(socket.getInputStream())) }.getOrNull() ?: return
            fun inner(number: Int): ProtoField? = fields.firstOrNull { it.number == number }?.let { field -> ProtoWire.fields(field.data).firstOrNull { it.number == 1 } }
            val key = inner(10)
            val app = inner(90)?.data?.toString(Charsets.UTF_8)
            val reply = when {
                key != null -> { keys += key.value; ProtoWire.message(ProtoWire.varint(1, 1), ProtoWire.string(2, "клавиша ${key.value}")) }
                app != null -> { launches += app; ProtoWire.message(ProtoWire.varint(1, 1), ProtoWire.string(2, "запущено $app")) }
                else -> ProtoWire.message(ProtoWire.varint(1, 0), ProtoWire.string(2, "Неизвестная команда"))
            }
            ProtoWire.writeFrame(socket.getOutputStream(), reply)
        }
    }

    override fun close() = server.close()
}
