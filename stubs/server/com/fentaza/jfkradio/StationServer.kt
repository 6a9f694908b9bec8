// Stand-in for the station's server (apphost.example), which can't be had here. On 127.0.0.1, with
// okhttp's MockWebServer, it serves stubs/station.json and stubs/station2.json ({base} becomes its
// own address), a small PNG for every .png path, a plain page for every other path, and at /stream
// (and /stream?anything) an ICY stream of silent MP3 frames whose metadata carries the titles given.
package com.fentaza.jfkradio

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StationServer(
    // StreamTitle and StreamUrl of each track; the next one follows every wisselBlokken blocks
    var titels: List<Pair<String, String>> = listOf("Artist One - Title One" to "/hoes.png", "Just A Title" to ""),
    private val wisselBlokken: Int = 20
) {
    val server = MockWebServer()
    var station = File("stubs/station.json").readText()
    var station2 = File("stubs/station2.json").readText()
    val base get() = server.url("/").toString().removeSuffix("/")
    val paden = mutableListOf<String>()

    fun start(): StationServer {
        System.setProperty("java.awt.headless", "true")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val pad = request.path!!
                synchronized(paden) { paden.add(pad) }
                return when {
                    pad == "/station.json" -> MockResponse().setBody(station.replace("{base}", base))
                    pad == "/station2.json" -> MockResponse().setBody(station2.replace("{base}", base))
                    pad.startsWith("/stream") -> stream(request.getHeader("Icy-MetaData") == "1")
                    pad.endsWith(".png") -> MockResponse().setHeader("Content-Type", "image/png").setBody(png(pad))
                    else -> MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>$pad</body></html>")
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    // MockWebServer may give up waiting for a connection's queue that is still closing; each test has its own server
    fun stop() = try {
        server.shutdown()
    } catch (e: java.io.IOException) {
        println("StationServer: ${e.message}")
    }

    private fun png(pad: String): Buffer {
        val beeld = BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB)
        beeld.createGraphics().apply { color = Color(pad.hashCode() and 0xFFFFFF); fillRect(0, 0, 64, 32) }
        val uit = ByteArrayOutputStream()
        ImageIO.write(beeld, "png", uit)
        return Buffer().write(uit.toByteArray())
    }

    private fun stream(metti: Boolean): MockResponse {
        val metaint = 8192
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC4.toByte() }
        val body = Buffer()
        var positie = 0
        for (blok in 0 until 300) {
            for (i in 0 until metaint) body.writeByte(frame[(positie++) % frame.size].toInt())
            if (!metti) continue
            val titel = titels.getOrNull(blok / wisselBlokken)
            if (titel == null || blok % wisselBlokken != 0) {
                body.writeByte(0)
                continue
            }
            val url = if (titel.second.isEmpty()) "" else base + titel.second
            val tekst = "StreamTitle='${titel.first}';StreamUrl='$url';".toByteArray()
            val lengte = (tekst.size + 15) / 16
            body.writeByte(lengte).write(tekst).write(ByteArray(lengte * 16 - tekst.size))
        }
        val antwoord = MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(body)
        return if (metti) antwoord.setHeader("icy-metaint", metaint) else antwoord
    }
}
