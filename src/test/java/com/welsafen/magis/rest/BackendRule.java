package com.welsafen.magis.rest;

import android.os.Looper;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.utils.AppConstants;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend replacement in-process on a free port for one test and points the app at it.
 */
public class BackendRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new BackendServer(port, Backend.fromDataFile());
        server.start();
        AppConstants.BASE_URL_PRODUCTION = "http://localhost:" + port + "/";
        // The device trusts the certificate of the backup file downloads, as it trusts the server's.
        System.setProperty("javax.net.ssl.trustStore", BackendServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    public Backend getBackend() {
        return server.getBackend();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** Verifies a number by call and confirms it with the code, as the sign-up screens do. */
    public RegistrationResponse signUp(String phone) throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        String code = api.verifyUserByCall("ctx", phone, "device-1", "DE").execute().body().getCode();
        return api.confirmVerification("ctx", phone, "DE", "DE", code, "device-1", "ANDROID", "", "").execute().body();
    }

    /** Runs the main looper until done holds (replies reach their callbacks there). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the backend replacement");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the main looper and its clock run in small steps until the supplier gives a value;
     * replies of the backend replacement arrive from network threads meanwhile.
     */
    public static <T> T awaitValue(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app did not get there");
    }
}
