/*
 * Runs the score screen's uploads against a separate score server process listening on a free
 * local port, and checks the state each upload ends in and what the table keeps. The game reaches
 * that server because the JVM's HTTP proxy properties point at it. One game and one server serve
 * the whole class. tableWithRow makes a fresh selected row by typing a name, and send walks the
 * password prompt for that row. The last test stops the server and restarts it on the same port in
 * its finally block, so tests that run after it still find it.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScoreUploaderTest {

    private static int port;
    private static Process server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so the server
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startServer();
        // The standard HTTP proxy properties route the game's HTTP requests to the local server,
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Emulator.startAtMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Starts the score server stand-in as the README does, and waits until it listens. */
    private static void startServer() throws Exception {
        // The server is one Java source file, run by this JDK's own java launcher with the port as
        // its only argument.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // readLine blocks until the server prints its first line, which is how the test waits for
        // it to listen.
        assertTrue(out.readLine().contains("listening"));
        // The rest of the output is read by a daemon thread, so the server does not stall on a
        // full output pipe and the thread does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** A new score row named on the keyboard, as at the end of a game; it is the selected row. */
    private static GameScreen2 tableWithRow(int score, String name) {
        // Any score screen left open by an earlier test is closed first, so each call starts from
        // the menu and gets a new screen from showScores.
        if (GameMidlet.scoreScreen != null) {
            Emulator.press(GameMidlet.scoreScreen, Emulator.TABLE_LEFT); // BACK to the menu
        }
        Emulator.waitForCurrent(GameMidlet.menuScreen);
        GameMidlet.instance.showScores();
        GameScreen2 table = GameMidlet.scoreScreen;
        table.tableIndex = 0;
        table.insertScore(score);
        // A name left in the input by an earlier entry is removed one character per CLEAR press
        // before the new name is typed.
        for (int i = GameScreen2.nameInputOf(table).length(); i > 0; i--) {
            Emulator.press(table, Emulator.TABLE_RIGHT); // CLEAR the name entered last
        }
        Emulator.type(table, name);
        Emulator.press(table, Emulator.TABLE_LEFT); // OK
        // OK stores the name and returns to the table view, state 2.
        assertEquals(2, table.state);
        return table;
    }

    /** SEND on the selected row, whose name has no password yet: the form asks for it. */
    private static void send(GameScreen2 table, String password) {
        // The row has no password yet, so SEND stops at the prompt, state 4, whose right soft key
        // opens the form.
        Emulator.press(table, Emulator.TABLE_RIGHT); // SEND
        assertEquals("password needed", 4, table.state);
        Emulator.press(table, Emulator.TABLE_RIGHT);
        assertEquals("name and password form", 1, table.state);
        Emulator.type(table, password);
        Emulator.press(table, Emulator.TABLE_LEFT); // OK
    }

    private static int rank(GameScreen2 table, int row) {
        // Ranks are kept per table and row; these tests only use table 0.
        return ((int[][]) Emulator.get(GameScreen2.class, table, "ranks"))[0][row];
    }

    @Test
    public void anUploadedRowKeepsItsPasswordAndTheRankFromTheServer() {
        // The upload runs in its own thread, so the test polls for the table state. The server
        // must then report rank 1 for a score of 9000.
        GameScreen2 table = tableWithRow(9000, "UP");
        int row = table.selectedRow;
        send(table, "PW");
        Emulator.waitFor(() -> table.state == 2, 10000);
        assertEquals("PW", GameScreen2.passwordsOf(table)[0][row]);
        assertEquals(1, rank(table, row));

        // kept in the record store: a new score screen loads it
        Emulator.press(table, Emulator.TABLE_LEFT); // BACK
        // showScores builds a new screen that reads the table from the record store, so rank 1
        // there shows that the rank was saved.
        GameMidlet.instance.showScores();
        assertEquals(1, rank(GameMidlet.scoreScreen, row));
    }

    @Test
    public void synchSendsTheRowsWithPasswordsAndStoresTheirRanks() {
        GameScreen2 table = tableWithRow(7000, "SY");
        int row = table.selectedRow;
        // The password is written directly, so SYNCH can send this row without the form. Row 8 is
        // the last of the nine rows.
        GameScreen2.passwordsOf(table)[0][row] = "S1";
        while (table.selectedRow < 8) {
            Emulator.press(table, Emulator.DOWN);
        }
        Emulator.press(table, Emulator.TABLE_RIGHT); // SYNCH on the empty last row
        Emulator.waitFor(() -> table.state == 2, 10000);
        assertTrue(rank(table, row) > 0);
        // Every non-empty row with a password, the same rows that the synchronisation sends, must
        // end with a positive rank.
        for (int i = 0; i < 9; i++) {
            if (!GameScreen2.emptyRowsOf(table)[0][i] && !GameScreen2.passwordsOf(table)[0][i].equals("")) {
                assertTrue("row " + i, rank(table, i) > 0);
            }
        }
    }

    @Test
    public void aWrongPasswordIsNotStoredAndAsksAgain() {
        GameScreen2 table = tableWithRow(2000, "WR");
        int row = table.selectedRow;
        // validate returns 0 for this name and AB, so the XY sent next must be refused.
        assertEquals(0, GameScreen2.validate(table, "WR", "AB")); // WR's password at the server
        send(table, "XY");
        Emulator.waitFor(() -> table.state == 7, 10000); // WRONG_PASS
        // A refused password leaves the row's password empty and its rank at -1.
        assertEquals("", GameScreen2.passwordsOf(table)[0][row]);
        assertEquals(-1, rank(table, row));
        // From WRONG_PASS, each right soft key press takes one step: the prompt, then the form,
        // then back to the table.
        Emulator.press(table, Emulator.TABLE_RIGHT);
        assertEquals(4, table.state);
        Emulator.press(table, Emulator.TABLE_RIGHT);
        assertEquals(1, table.state);
        Emulator.press(table, Emulator.TABLE_RIGHT); // back to the table
        assertEquals(2, table.state);
    }

    @Test
    public void withoutTheServerTheUploadEndsInAConnectionErrorAndReturnsToTheTable() throws Exception {
        GameScreen2 table = tableWithRow(1000, "NS");
        int row = table.selectedRow;
        // Waiting for the process to exit makes sure nothing listens on the port when the upload
        // tries it.
        server.destroy();
        server.waitFor();
        try {
            send(table, "PW");
            Emulator.waitFor(() -> table.state == 6, 10000); // CONNECT_ERR
            assertEquals(-1, rank(table, row));
            Emulator.press(table, Emulator.TABLE_RIGHT);
            assertEquals(2, table.state);
        } finally {
            // The server is restarted on the same port in every case, since the proxy properties
            // still point there for the other tests.
            startServer();
        }
    }
}
