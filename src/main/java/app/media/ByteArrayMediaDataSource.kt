/*
 * Serves an in-memory byte array to Android media APIs through MediaDataSource, copying requested
 * ranges straight from the array. Its methods are synchronized, and close releases nothing.
 */
package app.media

import android.media.MediaDataSource

class ByteArrayMediaDataSource(private val data: ByteArray) : MediaDataSource() {

    @Synchronized
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        // -1 signals end of stream once position reaches or passes the array end.
        if (position >= data.size) {
            return -1
        }
        val length = clampLength(size, position)
        System.arraycopy(data, position.toInt(), buffer, offset, length)
        return length
    }

    @Synchronized
    override fun getSize(): Long {
        return data.size.toLong()
    }

    @Synchronized
    override fun close() {
        // do nothing
    }

    /**
     * Trims a read so it stops at the array end. With 10 bytes, position 8 and size 4, future is
     * 12 and the copy shrinks to 2 bytes.
     */
    private fun clampLength(length: Int, position: Long): Int {
        var actual = length.toLong()
        val future = position + actual
        if (future > data.size) {
            actual -= future - data.size
        }
        return actual.toInt()
    }
}
