package com.alrolor.prc2

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.sun.net.httpserver.HttpServer
import io.moquette.broker.Server
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptSubscribeMessage
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.eclipse.paho.android.service.MqttService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.Properties

/**
 * What the robot's host gives the app, for the launcher and the tests: the MQTT broker (Moquette) on 127.0.0.1:1883,
 * the update servers (FTP listing on 21, HTTP on 8088) over a folder, the bound MqttService and the granted permissions.
 */
object Hosts {
    private var broker: Server? = null
    private var ftp: FtpServer? = null
    private var http: HttpServer? = null

    /** How often a client has subscribed to the app's topics (client/#) since the broker started. */
    @Volatile var appSubscriptions = 0
        private set

    fun startBroker(port: Int = 1883) {
        stopBroker()
        appSubscriptions = 0
        broker = Server().apply {
            startServer(Properties().apply {
                setProperty("host", "127.0.0.1")
                setProperty("port", port.toString())
                setProperty("allow_anonymous", "true")
                setProperty("persistence_enabled", "false")
            })
            addInterceptHandler(object : AbstractInterceptHandler() {
                override fun getID() = "appSubscriptions"
                override fun onSessionLoopError(error: Throwable?) {}
                override fun onSubscribe(msg: InterceptSubscribeMessage) {
                    if (msg.topicFilter == "client/#") appSubscriptions++
                }
            })
        }
    }

    fun stopBroker() {
        broker?.stopServer()
        broker = null
    }

    /** FTP (user [user], password [password]) and HTTP over [root], both on 127.0.0.1. */
    fun startUpdateServers(root: File, user: String, password: String, ftpPort: Int = 21, httpPort: Int = 8088) {
        stopUpdateServers()
        ftp = FtpServerFactory().apply {
            addListener("default", ListenerFactory().apply { serverAddress = "127.0.0.1"; port = ftpPort }.createListener())
            userManager = PropertiesUserManagerFactory().createUserManager().apply {
                save(BaseUser().apply { name = user; this.password = password; homeDirectory = root.absolutePath })
            }
        }.createServer().apply { start() }
        http = HttpServer.create(InetSocketAddress("127.0.0.1", httpPort), 0).apply {
            createContext("/") { exchange ->
                val file = File(root, exchange.requestURI.path.trimStart('/'))
                if (file.isFile) {
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
                exchange.close()
            }
            start()
        }
    }

    fun stopUpdateServers() {
        ftp?.stop()
        http?.stop(0)
        ftp = null
        http = null
    }

    /** Binds MqttService for bindService() and grants the app's permissions, as the Android system would. */
    fun prepare(application: Application) {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val service = Robolectric.setupService(MqttService::class.java)
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, MqttService::class.java), service.onBind(Intent()))
    }
}
