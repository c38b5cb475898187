/*
 * Forwards each write to the real sink, then reports the running byte total and the body's length
 * to the listener.
 */
package expo.modules.filesystem

import okhttp3.RequestBody
import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import progress.ProgressListener

internal class ProgressSink(
  sink: Sink,
  private val requestBody: RequestBody,
  private val progressListener: ProgressListener
) : ForwardingSink(sink) {
  private var bytesWritten = 0L

  override fun write(source: Buffer, byteCount: Long) {
    super.write(source, byteCount)
    // The count starts at zero for each sink, and writeTo builds a fresh sink on each call, so a
    // second write starts counting again from zero.
    bytesWritten += byteCount
    progressListener.onProgress(bytesWritten, requestBody.contentLength())
  }
}
