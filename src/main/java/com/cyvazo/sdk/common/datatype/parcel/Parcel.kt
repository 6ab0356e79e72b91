/*
 * Growable byte array with separate write and read cursors: writes append at size, and reads
 * advance position. Each value passes through a ByteBuffer wrapping its slice. Nothing in the
 * bytes marks a value's type, so reads must mirror the writes exactly. toByteArray copies only the
 * written bytes, not the spare capacity.
 */
package com.cyvazo.sdk.common.datatype.parcel

import java.nio.ByteBuffer

import kotlin.math.max

/**
 * A byte buffer: write* calls append at the end and read* calls consume from the front, in the
 * order they were written. Numbers are big-endian.
 */
class Parcel(bytes: ByteArray = ByteArray(0)) {

    /**
     * Capacity is at least 64 bytes. The given bytes are copied in, so the caller's array is never
     * changed, and reading starts at their first byte.
     */
    private var data = bytes.copyOf(max(bytes.size, 64))
    private var size = bytes.size
    private var position = 0

    fun toByteArray(): ByteArray = data.copyOf(size)

    private fun append(count: Int): ByteBuffer {
        // Grows to the larger of double the capacity and the exact need. For example, with
        // capacity 64 holding 60 bytes, writing 8 more grows it to 128.
        if (size + count > data.size) data = data.copyOf(max(data.size * 2, size + count))
        return ByteBuffer.wrap(data, size, count).also { size += count }
    }

    private fun consume(count: Int): ByteBuffer {
        // Reads are bounded by size, not capacity, so spare bytes are never returned.
        if (position + count > size) throw IndexOutOfBoundsException("Read past the end of the parcel")
        return ByteBuffer.wrap(data, position, count).also { position += count }
    }

    fun writeInt(value: Int) {
        append(4).putInt(value)
    }

    fun readInt(): Int = consume(4).int

    fun writeLong(value: Long) {
        append(8).putLong(value)
    }

    fun readLong(): Long = consume(8).long

    fun writeFloat(value: Float) {
        append(4).putFloat(value)
    }

    fun readFloat(): Float = consume(4).float

    fun writeBoolean(value: Boolean) {
        append(1).put(if (value) 1 else 0)
    }

    fun readBoolean(): Boolean = consume(1).get() != 0.toByte()

    // One byte: -1 for null, 0 for false, 1 for true
    fun writeNullableBoolean(value: Boolean?) {
        append(1).put(if (value == null) -1 else if (value) 1 else 0)
    }

    /**
     * Any negative byte reads as null, and any other non-zero byte reads as true.
     */
    fun readNullableBoolean(): Boolean? = consume(1).get().let { if (it < 0) null else it != 0.toByte() }

    // The UTF-8 length, -1 for null, then the bytes
    fun writeNullableString(value: String?) {
        // For null, only the -1 length is written; returning writeInt's Unit ends the function.
        val bytes = value?.toByteArray(Charsets.UTF_8) ?: return writeInt(-1)
        writeInt(bytes.size)
        append(bytes.size).put(bytes)
    }

    fun readNullableString(): String? {
        val length = readInt()
        if (length < 0) return null
        val buffer = consume(length)
        // The wrapped buffer's position is the slice's offset in data, so the string is decoded
        // straight from the backing array.
        return String(data, buffer.position(), length, Charsets.UTF_8)
    }

    /**
     * Enums are stored as ordinals, so reordering an enum's constants changes what stored values
     * mean. The nullable form writes -1 for null.
     */
    fun writeEnum(value: Enum<*>) = writeInt(value.ordinal)

    fun writeNullableEnum(value: Enum<*>?) = writeInt(value?.ordinal ?: -1)
}
