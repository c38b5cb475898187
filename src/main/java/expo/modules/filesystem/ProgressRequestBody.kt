/*
 * Wraps another OkHttp request body so that uploading it reports progress: writeTo sends the
 * wrapped body's bytes through a buffered ProgressSink, then flushes so every byte is counted.
 */
package expo.modules.filesystem

import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import progress.ProgressListener

class ProgressRequestBody(
  private val requestBody: RequestBody,
  private val progressListener: ProgressListener
) : RequestBody() {
  override fun contentLength(): Long = requestBody.contentLength()

  override fun contentType() = requestBody.contentType()

  override fun writeTo(sink: BufferedSink) {
    val progressSink = ProgressSink(sink, this, progressListener)
    val wrapped = progressSink.buffer()
    requestBody.writeTo(wrapped)
    // Without this flush, bytes still held in the buffer would not reach the progress sink or be
    // reported.
    wrapped.flush()
  }
}
