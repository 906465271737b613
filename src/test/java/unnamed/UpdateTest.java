package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import updates.UpdateServer;

/** Check for Updates against the stand-in update server, reached through the JVM's proxy setting. */
class UpdateTest {
    /**
     * Stays null in tests that start no UpdateServer, which is why stopServer checks it.
     */
    UpdateServer server;

    /** Points the MIDlet's HTTP at a port of this machine, starts the emulator and the check. */
    int checkThrough(int port) throws Exception {
        // Set before Emulator.start, so the MIDlet's connections go through this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Emulator.start();
        // Menu entry 5 starts the check; the port is returned so that a caller can start a server
        // on it later.
        Emulator.press(Emulator.SOFT_RIGHT, '5');
        return port;
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes before return, so nothing
        // listens until a server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits for the view to hold the text, and returns the whole of it. */
    static String waitForText(String part) throws Exception {
        // Polls every 100 ms, for up to about 10 seconds, then settles the event queue and
        // asserts, with the whole text as the failure message.
        for (int i = 0; i < 100 && !Emulator.viewText().replace("/", "").contains(part); i++) {
            Thread.sleep(100);
        }
        Emulator.settle();
        String text = Emulator.viewText().replace("/", "");
        assertTrue(text.contains(part), text);
        return text;
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void aCatalogOfTheSameVersionSaysTheVersionIsTheMostRecent() throws Exception {
        int port = freePort();
        // The shipped catalog is the one the MIDlet already has, so no update is offered; the
        // dictionary count comes from it.
        server = new UpdateServer(port, "src/main/resources/catalog.xml");
        checkThrough(port);
        waitForText("You have the most recent version, update is not required.");
        assertEquals(6, call(Emulator.type("AppStateStore"), "getDictionaryCount"));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("MainScreen");
    }

    @Test
    void aNewerCatalogOffersTheUpdateWhoseGoRequestsItsUrl() throws Exception {
        int port = freePort();
        // A catalog with a newer version: its heading, description and changes come first, and its
        // version, 4, is stored.
        server = new UpdateServer(port, "src/test/resources/update-catalog.xml");
        checkThrough(port);
        String text = waitForText("German-Spanish Dictionary 2.0 (448.0 Kb).");
        assertTrue(text.startsWith("Dictionaries for Java phonesDescription:SlovoEd dictionaries for Java phones.Changes:"), text);
        assertEquals(4, call(Emulator.type("AppStateStore"), "getCatalogVersion"));
        // Go sends the update's jar URL to the device, and the MIDlet then exits.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("http://downloads.example/sou/Java/02B3-2.0.jar", Emulator.requests());
        assertEquals("unnamed.ExitListener", Emulator.current().getClass().getName());
    }

    @Test
    void aCatalogOfOnlyThisApplicationLeavesNoOtherDictionaryToOffer() throws Exception {
        String catalog = new String(Files.readAllBytes(Paths.get("src/main/resources/catalog.xml")), StandardCharsets.UTF_8);
        Path own = Files.createTempFile("own-catalog", ".xml");
        own.toFile().deleteOnExit();
        // Raises the catalog version from 3 to 4 and removes every product whose id starts with
        // 51. (?s) lets .*? run across lines, and the lazy match removes each product on its own
        // instead of everything between the first and the last.
        Files.write(own, catalog.replace("version=\"3\"", "version=\"4\"").replaceAll("(?s)<product id=\"51.*?</product>", "").getBytes(StandardCharsets.UTF_8));
        int port = freePort();
        server = new UpdateServer(port, own.toString());
        checkThrough(port);
        waitForText("You have the most recent version");
        assertEquals(1, call(Emulator.type("AppStateStore"), "getDictionaryCount"));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("MainScreen");
        // Directions still opens and applies a choice after the catalog left only one dictionary.
        Emulator.press(Emulator.SOFT_RIGHT, '1', Emulator.DOWN, Emulator.DOWN, Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
    }

    @Test
    void aCatalogCutShortIsAFailedConnection() throws Exception {
        byte[] catalog = Files.readAllBytes(Paths.get("src/main/resources/catalog.xml"));
        // Backlog 1 on the loopback address: a single connection is expected.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads the request head up to its blank line, then answers.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        // the request's head
                    }
                    OutputStream out = client.getOutputStream();
                    // Content-Length promises the whole catalog but only half is sent before the
                    // socket closes, so the MIDlet's read ends early.
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + catalog.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(catalog, 0, catalog.length / 2);
                } catch (IOException e) {
                    // An exception here ends only this thread; the test still sees the failure
                    // page through the assertions below.
                    throw new UncheckedIOException(e);
                }
            }).start();
            checkThrough(socket.getLocalPort());
            Emulator.waitFor("AboutScreen2");
            waitForText("Unable to connect to the server.");
        }
    }

    @Test
    void withNoServerAnsweringRetryAsksAgain() throws Exception {
        // Nothing listens on the port yet, so the check fails.
        int port = checkThrough(freePort());
        Emulator.waitFor("AboutScreen2");
        waitForText("Unable to connect to the server.");
        // Starting a server on the same port before Retry lets the second attempt reach it; the
        // right soft key retries and shows UpdateCheckScreen again.
        server = new UpdateServer(port, "src/main/resources/catalog.xml");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("UpdateCheckScreen");
        waitForText("You have the most recent version");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("MainScreen");
    }
}
