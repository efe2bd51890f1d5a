package com.talsania.app

import org.junit.rules.ExternalResource
import java.io.File

/** Runs stubs/backend.py on a free port (or a given one) and points Api.BASE at it. */
class Backend(private vararg val args: String) : ExternalResource() {
    private var proc: Process? = null
    var port = 0

    public override fun before() {
        val cmd = listOf("python3", File("stubs/backend.py").absolutePath, "--port", port.toString()) + args
        val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
        proc = p
        port = p.inputStream.bufferedReader().readLine().removePrefix("PORT ").trim().toInt()
        System.setProperty("talsania.api.base", "http://127.0.0.1:$port")
    }

    public override fun after() {
        proc?.destroy()
        proc?.waitFor()
    }
}
