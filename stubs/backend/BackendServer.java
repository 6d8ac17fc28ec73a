/*
 * Stand-in for the app's own server (which can't be had): one port serves both the REST calls of
 * rest.RestClient, rest.PlainApiClient and CountriesService (under /api/, plus the image, APK,
 * backup and Play Store stand-in downloads) and the socket.io events of KeepAliveService. The
 * socket.io server is netty-socketio; REST requests go to a handler in the same Netty pipeline.
 * Backup files are downloaded over https, as the app's gallery restore only speaks TLS, from a
 * second port with the self-signed certificate for localhost in backend-tls.p12 (password
 * "changeit"; a client trusts it through -Djavax.net.ssl.trustStore).
 * Start: java backend.BackendServer <port>
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final Backend backend;
    private final Map<Long, SocketIOClient> sockets = new HashMap<>();
    public static final String KEYSTORE = "stubs/backend/backend-tls.p12";
    private SocketIOServer io;
    private HttpsServer files;

    public BackendServer(int port, Backend backend) {
        this.port = port;
        this.backend = backend;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BackendServer(port, Backend.fromDataFile()).start();
        System.out.println("[backend] listening on http://localhost:" + port + "/");
    }

    public Backend getBackend() {
        return backend;
    }

    public void start() {
        Configuration config = new Configuration();
        config.setPort(port);
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(32 * 1024 * 1024);
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addBefore(WRONG_URL_HANDLER, "rest", new RestHandler());
            }
        });
        io.addConnectListener(this::onConnect);
        io.addDisconnectListener(client -> {
            synchronized (sockets) {
                sockets.values().remove(client);
            }
        });
        io.addEventListener("onSipOutgoingCall", String.class, (client, json, ack) -> onSipOutgoingCall(client, json));
        io.addEventListener("onChatMessage", String.class, (client, text, ack) -> onChatMessage(client, text));
        io.start();
        startFileServer();
    }

    public void stop() {
        io.stop();
        files.stop(0);
    }

    /** The https port of the backup file downloads, on a free port. */
    private void startFileServer() {
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, "changeit".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            files = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
            files.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("backup file server", e);
        }
        String base = "https://localhost:" + files.getAddress().getPort();
        files.createContext("/files/", exchange -> {
            Backend.Reply reply = backend.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    new HashMap<>(), new byte[0], base, exchange.getRemoteAddress().getAddress().getHostAddress());
            byte[] out = reply.bytes != null ? reply.bytes : GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        files.start();
        backend.setFilesBase(base);
    }

    /** A socket belongs to the user whose token its handshake carries; others are turned away. */
    private void onConnect(SocketIOClient client) {
        Backend.User user;
        synchronized (backend) {
            user = backend.userByToken(client.getHandshakeData().getSingleUrlParam("token"));
        }
        if (user == null) {
            client.disconnect();
            return;
        }
        client.set("user", user);
        synchronized (sockets) {
            sockets.put(user.id, client);
        }
    }

    private static Backend.User userOf(SocketIOClient client) {
        return client.get("user");
    }

    private SocketIOClient socketOf(Backend.User user) {
        synchronized (sockets) {
            return sockets.get(user.id);
        }
    }

    /**
     * {"toUserNumber","mobileNoId"}: a callee of this server that is connected is told of the
     * incoming call; one that is not gets a missed call. The caller learns whether the callee is
     * one of this server's users (localUser).
     */
    private void onSipOutgoingCall(SocketIOClient client, String json) {
        Backend.User caller = userOf(client);
        if (caller == null) return;
        JsonObject call = new JsonParser().parse(json).getAsJsonObject();
        Backend.User callee;
        synchronized (backend) {
            callee = backend.userByNumber(call.has("toUserNumber") ? call.get("toUserNumber").getAsString() : "");
        }
        String mobileNoId = call.has("mobileNoId") ? call.get("mobileNoId").getAsString() : "";
        SocketIOClient calleeSocket = callee == null ? null : socketOf(callee);
        if (calleeSocket != null) {
            calleeSocket.sendEvent("onSipIncomingCall", Backend.m("success", true, "message", "Incoming call",
                    "socketId", client.getSessionId().toString(), "mobileNoId", Backend.numberOf(callee)));
        } else if (callee != null) {
            backend.addMissedCall(caller, callee);
        }
        client.sendEvent("onSipOutgoingCall", Backend.m("success", callee != null,
                "message", callee == null ? "User not found" : calleeSocket != null ? "Ringing" : "User offline",
                "localUser", callee != null, "mobileNoId", mobileNoId));
    }

    /**
     * {"toUserNumber","message"}: kept as a missed message, which the callee's app fetches when
     * its socket connects, and handed to the callee's socket too while it is connected.
     * Anything else (a keep-alive text) is echoed to the sender.
     */
    private void onChatMessage(SocketIOClient client, String text) {
        Backend.User sender = userOf(client);
        JsonObject msg = null;
        try {
            msg = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException notJson) {
            // a keep-alive text
        }
        if (sender == null || msg == null || !msg.has("toUserNumber") || !msg.has("message")) {
            client.sendEvent("onChatMessage", text);
            return;
        }
        Backend.User to;
        synchronized (backend) {
            to = backend.userByNumber(msg.get("toUserNumber").getAsString());
        }
        if (to == null) return;
        backend.addMessage(sender, to, msg.get("message").getAsString());
        SocketIOClient toSocket = socketOf(to);
        if (toSocket != null) {
            toSocket.sendEvent("onChatMessage", Backend.m("fromPhonenumber", Backend.numberOf(sender),
                    "message", msg.get("message").getAsString()));
        }
    }

    /** Form fields and query parameters in, Backend's reply out. */
    @ChannelHandler.Sharable
    private class RestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, String> params = new HashMap<>();
            addAll(params, uri.parameters());
            byte[] body = ByteBufUtil.getBytes(req.content());
            String type = req.headers().get("Content-Type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addAll(params, new QueryStringDecoder(new String(body, StandardCharsets.UTF_8), false).parameters());
            }
            String host = req.headers().get("Host", "localhost:" + port);
            String ip = ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
            Backend.Reply reply = backend.handle(req.method().name(), uri.path(), params, body, "http://" + host, ip);
            byte[] out = reply.bytes != null ? reply.bytes : GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(out));
            res.headers().set("Content-Type", reply.contentType);
            HttpUtil.setContentLength(res, out.length);
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setKeepAlive(res, keepAlive);
            if (keepAlive) {
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }

        private void addAll(Map<String, String> params, Map<String, List<String>> decoded) {
            decoded.forEach((k, v) -> params.put(k, v.isEmpty() ? "" : v.get(0)));
        }
    }
}
