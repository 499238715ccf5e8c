/*
 * Encodes and decodes the protobuf wire format by hand. Each field encoder writes a tag varint,
 * built from the field number and wire type, followed by either a varint value or a length and raw
 * bytes. message concatenates such pieces in argument order. writeFrame and readFrame carry one
 * payload over a stream behind a varint length prefix, and fields splits a received payload back
 * into ProtoField entries.
 */
package com.taldemex.cabinet

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream

internal object ProtoWire {
    fun message(vararg parts: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        parts.forEach(output::write)
        return output.toByteArray()
    }

    /**
     * Wire type 0: varint(1, 150) yields 08 96 01. A negative value takes five bytes because the
     * 32-bit value is shifted unsigned.
     */
    fun varint(number: Int, value: Int): ByteArray = message(
        tag(number, 0),
        encodeVarint(value)
    )

    fun string(number: Int, value: String): ByteArray =
        bytes(number, value.toByteArray(Charsets.UTF_8))

    fun message(number: Int, value: ByteArray): ByteArray =
        bytes(number, value)

    /**
     * Wire type 2: the tag, then the byte count as a varint, then the bytes unchanged.
     */
    fun bytes(number: Int, value: ByteArray): ByteArray = message(
        tag(number, 2),
        encodeVarint(value.size),
        value
    )

    fun writeFrame(output: OutputStream, payload: ByteArray) {
        output.write(encodeVarint(payload.size))
        output.write(payload)
        output.flush()
    }

    fun readFrame(input: InputStream): ByteArray {
        val length = readVarint(input)
        // Rejects lengths above 262144 bytes before any of the body is read.
        require(length in 0..2 * 128 * 1024) { "некорректная длина ответа $length" }
        return input.readExactly(length)
    }

    // Only varint (0) and length-delimited (2) wire types are parsed; anything else stops the scan.
    fun fields(payload: ByteArray): List<ProtoField> {
        val fields = mutableListOf<ProtoField>()
        var position = 0
        while (position < payload.size) {
            // The field number is the tag's upper bits and the wire type its low three bits, so
            // tag 0x12 means field 2, wire type 2.
            val tag = readVarint(payload, position).also { position = it.next }.value
            val number = tag ushr 3
            val wire = tag and 7
            when (wire) {
                0 -> {
                    val value = readVarint(payload, position).also { position = it.next }.value
                    fields += ProtoField(number, wire, value)
                }
                2 -> {
                    val length = readVarint(payload, position)
                    val start = length.next
                    val end = start + length.value
                    // A length that runs past the payload ends the scan, keeping the fields
                    // already read.
                    if (end <= payload.size) {
                        fields += ProtoField(number, wire, data = payload.copyOfRange(start, end))
                        position = end
                    } else {
                        break
                    }
                }
                else -> break
            }
        }
        return fields
    }

    private fun tag(number: Int, wire: Int): ByteArray =
        encodeVarint((number shl 3) or wire)

    private fun encodeVarint(value: Int): ByteArray {
        val output = ByteArrayOutputStream()
        var current = value
        // Writes seven bits per byte, least significant group first, with 0x80 set on every byte
        // except the last.
        while ((current and 0x7F.inv()) != 0) {
            output.write((current and 0x7F) or 0x80)
            current = current ushr 7
        }
        output.write(current)
        return output.toByteArray()
    }

    private fun readVarint(input: InputStream): Int {
        var shift = 0
        var result = 0
        // Accepts at most five bytes (shifts 0 to 28); if the fifth byte still has its
        // continuation bit set, the loop ends in an error.
        while (shift < 35) {
            val byte = input.read()
            if (byte < 0) throw EOFException("соединение закрыто")
            result = result or ((byte and 0x7F) shl shift)
            if ((byte and 0x80) == 0) return result
            shift += 7
        }
        error("некорректный varint")
    }

    // A truncated or overlong varint yields value 0 and moves to the end of the data.
    private fun readVarint(data: ByteArray, start: Int): Varint {
        var shift = 0
        var result = 0
        var position = start
        while (shift < 35 && position < data.size) {
            val byte = data[position++].toInt()
            result = result or ((byte and 0x7F) shl shift)
            if ((byte and 0x80) == 0) return Varint(result, position)
            shift += 7
        }
        return Varint(0, data.size)
    }
}
