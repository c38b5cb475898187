/*
 * Uploads 100,000 bytes through ProgressRequestBody to a local MockWebServer, then checks the
 * callback's reports. There must be more than one, the written counts must never go down and must
 * end at the full size, and every total must equal the payload's size.
 */
package expo.modules.filesystem

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress

class ProgressRequestBodyTest {
    @Test
    fun uploadReportsCumulativeBytesAndTheTotal() {
        val payload = ByteArray(100_000) { it.toByte() }
        val reports = mutableListOf<Pair<Long, Long>>()
        val body = ProgressRequestBody(payload.toRequestBody()) { written, total -> reports += written to total }
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            // Port 0 lets the system pick a free port on the loopback address.
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            OkHttpClient().newCall(Request.Builder().url(server.url("/upload")).post(body).build()).execute().close()
            // The server received exactly the payload's size, so wrapping the body neither dropped
            // nor added bytes.
            assertEquals(payload.size.toLong(), server.takeRequest().bodySize)
        }
        assertTrue(reports.size > 1)
        // Matching the sorted list shows the written counts are cumulative, not per chunk.
        assertEquals(reports.map { it.first }.sorted(), reports.map { it.first })
        assertTrue(reports.all { it.second == payload.size.toLong() })
        assertEquals(payload.size.toLong(), reports.last().first)
    }
}
