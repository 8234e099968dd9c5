package com.norsator.phone;

import android.content.Context;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.server.Server;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement server of stubs/, started in-process on a free port before the app reads
 * UrlConstance, and waits for xUtils' callbacks by idling the main looper.
 */
public final class TestServer {

    public static final String CARGO_OWNER = "seed-cargo-owner";
    public static final String VEHICLE_OWNER = "seed-vehicle-owner";
    public static final String NEW_USER = "seed-new-user";

    private static Server server;
    private static int port;
    private static boolean down;

    private TestServer() {
    }

    /** The server with the seed's state, and the app's statics as a new process has them. */
    public static synchronized Server fresh() {
        DialogUtils.dialog = null;
        EMClient.getInstance().logout(false);
        if (server == null) {
            server = Server.start(0);
            port = server.getPort();
            System.setProperty("norsator.server", "http://localhost:" + port + "/");
        } else if (down) {
            server = Server.start(port);
            down = false;
        } else {
            server.reset();
        }
        return server;
    }

    /** Stops the server, so that each request fails as with no network; fresh() starts it again on its port. */
    public static synchronized void down() {
        server.stop();
        down = true;
    }

    /** Stores in "user" what log-in stores for a seeded user. */
    public static void signIn(String token, String userType, String certif) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("user_type", userType).putString("certif", certif).commit();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
