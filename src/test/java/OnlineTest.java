/*
 * Exercises the online high scores against a local ScoreServer. A game's score is uploaded and
 * shown, the table is then fetched from the menu, and last the server is stopped so that both
 * failure paths show. Boot points the score table's serverUrl at the server before the main menu
 * opens. The tests share the server and the static score, and they depend on running in name
 * order.
 */
import com.sun.net.httpserver.HttpServer;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    static HttpServer server;
    static String url;
    static int score;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address for the URL.
        server = ScoreServer.start(0);
        url = "http://localhost:" + server.getAddress().getPort() + "/hiscore/in";
        Harness.boot().scoreTable.serverUrl = url;
        Harness.toMainMenu();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void a_uploadAfterAGameShowsTheOnlineTableWithTheScore() throws Exception {
        Harness.newGame();
        Harness.die();
        score = GameScreen.score;
        assertTrue(score > 0);
        Harness.press(-5);
        Harness.enterName("Ada");
        // Upload is offered after the name is saved; on success the online table Strings.get(4)
        // shows with Ada first.
        Harness.command("uploadCommand");
        Harness.waitScreen(Strings.get(4));
        assertTrue(Harness.text(Harness.current()).startsWith("1. Ada - " + score + "\n2. " + Strings.get(16) + " - 0\n"));
        Harness.command("backCommand");
        Harness.waitScreen(Strings.get(0));
    }

    @Test
    public void b_onlineScoresFromTheMenuAreFetchedAndShown() throws Exception {
        Harness.menu(Strings.get(4));
        Harness.waitScreen(Strings.get(4));
        // The table is fetched after the screen appears, so the test polls its text instead of
        // reading it once.
        Harness.waitFor("the table", () -> Harness.text(Harness.current()).startsWith("1. Ada - " + score + "\n"));
        Harness.command("backCommand");
        Harness.waitScreen(Strings.get(0));
    }

    @Test
    public void c_withNoServerTheUploadOffersRetryAndSkipAndTheOnlineViewSaysSo() throws Exception {
        // With the server stopped, a fetch from the menu shows the text Strings.get(37), and the
        // game's own back command closes it.
        server.stop(0);
        Harness.menu(Strings.get(4));
        Harness.waitFor("the failure", () -> Harness.text(Harness.current()).equals(Strings.get(37)));
        Harness.game.commandAction(Harness.game.backCommand, Harness.current());
        Harness.waitScreen(Strings.get(0));

        Harness.newGame();
        Harness.die();
        Harness.press(-5);
        Harness.enterName("Ada");
        Harness.command("uploadCommand");
        // A failed upload shows Strings.get(34). Upload again retries with the same result, and
        // skip goes on to the local table, which still holds the name just saved.
        Harness.waitFor("retry or skip", () -> Harness.text(Harness.current()).equals(Strings.get(34)));
        Harness.command("uploadCommand");
        Harness.waitFor("retry fails again", () -> Harness.text(Harness.current()).equals(Strings.get(34)));
        Harness.command("skipCommand");
        Harness.waitScreen(Strings.get(3));
        assertTrue(Harness.text(Harness.current()).contains(". Ada - " + GameScreen.score + "\n"));
    }
}
