package progress

/**
 * Told the bytes written so far and the total (-1 when unknown) as a request body is written.
 */
fun interface ProgressListener {
  fun onProgress(bytesWritten: Long, contentLength: Long)
}
