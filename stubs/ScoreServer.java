/*
 * Stand-in for the game's score server (a game's server, not rebuilt here): a plain in-memory
 * HTTP service for local runs and tests, reached by the game through the JVM settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Run it with: java stubs/ScoreServer.java PORT
 *
 * It answers GET /scoreservice.php?a=0x... whose parameter is the game's request encoding: the
 * text as hex bytes, each byte XORed with the text byte before it (the first with the length).
 *   valid,NAME,PASSWORD           ss:OK when the password is the name's (a new name is
 *                                 registered with it), ss:ER otherwise
 *   add,NAME,PASSWORD,GAME,SCORE  ss:ER on a wrong password; else keeps the score in that
 *                                 game's list and answers ss:OK followed by its rank there
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, List<Integer>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scoreservice.php", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String answer;
        try {
            answer = answer(decode(query.substring(query.indexOf("a=0x") + 4)).split(","));
        } catch (RuntimeException e) {
            answer = "ss:ER";
        }
        System.out.println(exchange.getRequestURI() + " -> " + answer);
        byte[] body = answer.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Reverses the game's encoding: hex pairs, then each byte XORed with the decoded byte before it
    static String decode(String hex) {
        char[] text = new char[hex.length() / 2];
        char previous = (char) (text.length & 0xFF);
        for (int i = 0; i < text.length; i++) {
            char scrambled = (char) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            text[i] = (char) ((scrambled ^ previous) & 0xFF);
            previous = text[i];
        }
        return new String(text);
    }

    private static synchronized String answer(String[] request) {
        if (request[0].equals("valid") && request.length == 3) {
            return passwordMatches(request[1], request[2]) ? "ss:OK" : "ss:ER";
        }
        if (request[0].equals("add") && request.length == 5) {
            if (!passwordMatches(request[1], request[2])) {
                return "ss:ER";
            }
            int score = Integer.parseInt(request[4]);
            List<Integer> list = scores.computeIfAbsent(request[3], game -> new ArrayList<>());
            list.add(score);
            int rank = 1;
            for (int other : list) {
                if (other > score) {
                    rank++;
                }
            }
            return "ss:OK" + rank;
        }
        return "ss:ER";
    }

    // A name seen for the first time is registered with the password given
    private static boolean passwordMatches(String name, String password) {
        return passwords.computeIfAbsent(name, n -> password).equals(password);
    }
}
