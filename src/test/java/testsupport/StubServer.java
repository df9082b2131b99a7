/*
 * Test-side starter of the coordination-server STAND-IN in stubs/ (not the real server): starts it once
 * (per JVM and Robolectric sandbox) on 127.0.0.1 at a free port, and hands out its https address and the
 * seed values a test joins with (stubs/seed.json). The pom gives the test JVM the key store
 * (-Dstub.keystore) and a trust store with its certificate.
 */
package testsupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import stub.CoordinationServer;

public final class StubServer {
    /**
     * Kept in a static once started, so later tests share the server and everything it stored.
     */
    private static CoordinationServer server;
    /**
     * The seed as it is in the file, without the base URL substitution and the file details that
     * the server applies to its own copy.
     */
    private static JsonObject seed;

    private StubServer() {}

    /** The running stand-in: stored(kind), postMessage, revoke, setSosState. */
    public static synchronized CoordinationServer get() {
        // synchronized, so two first calls start only one server.
        if (server == null) {
            try {
                Path file = Paths.get("stubs", "seed.json");
                seed = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                // Port 0 lets the system choose a free port; a missing stub.keystore property
                // makes Paths.get throw, which ends in the IllegalStateException below.
                server = CoordinationServer.start(file, Paths.get(System.getProperty("stub.keystore")), "changeit".toCharArray(), 0);
            } catch (Exception e) {
                // Any failure, from reading the seed to setting up TLS, is rethrown unchecked with
                // its cause; server stays null, so the next call tries again.
                throw new IllegalStateException("coordination stand-in did not start (run through mvn test)", e);
            }
        }
        return server;
    }

    /** https://127.0.0.1:<port>, the server address a user types or a join link carries. */
    public static String url() {
        return get().baseUrl();
    }

    public static long operationId() {
        get();
        // Each accessor calls get first, so seed is loaded even if nothing else has started the
        // server.
        return seed.getAsJsonObject("operation").get("id").getAsLong();
    }

    /** What a user types as the operation id in the join form. */
    public static String operationNumber() {
        get();
        return seed.getAsJsonObject("operation").get("number").getAsString();
    }

    /** The first seed team (the one with the QR token). */
    public static long teamId() {
        return team().get("id").getAsLong();
    }

    public static String teamCode() {
        return team().get("code").getAsString();
    }

    public static String pin() {
        return team().get("pin").getAsString();
    }

    public static String qrToken() {
        return team().get("qr_token").getAsString();
    }

    private static JsonObject team() {
        get();
        return seed.getAsJsonArray("teams").get(0).getAsJsonObject();
    }
}
