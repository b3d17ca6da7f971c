/*
 * Stand-in for the portal's online high-score server, which can't be had here. An HTTP server on
 * loopback speaking the protocol of HighScores.sendRequest and handleResponse; the scores live in
 * memory while it runs. Start it with: java stubs/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** Rows of each score group, best first: {name, score}. */
    private final Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();

    public static HttpServer start(int port) throws IOException {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hiscore/in", exchange -> {
            byte[] reply = scores.answer(new DataInputStream(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("score server on http://localhost:" + args[0] + "/hiscore/in");
    }

    synchronized byte[] answer(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0);
        try {
            int type = in.readInt();
            in.readUTF(); // portal code
            in.readUTF(); // product code
            Map<String, String> fields = new HashMap<String, String>();
            for (int i = 0; i < 5; i++) {
                fields.put(in.readUTF(), in.readUTF());
            }
            if (type != 1 && type != 2) {
                throw new IOException("unknown request type " + type);
            }
            if (type == 1) {
                insert(fields.get("scoreGroup"), fields.get("playerName"), fields.get("score"));
            }
            List<String[]> rows = rows(fields.get("ap-returnScoreGroup"));
            out.writeInt(1);
            out.writeInt(0);
            out.writeUTF("");
            out.writeInt(Math.min(rows.size(), 10));
            for (int i = 0; i < rows.size() && i < 10; i++) {
                out.writeUTF(rows.get(i)[0]);
                out.writeUTF(rows.get(i)[1]);
            }
        } catch (IOException | RuntimeException e) {
            bytes.reset();
            out.writeLong(0);
            out.writeInt(2);
        }
        return bytes.toByteArray();
    }

    private List<String[]> rows(String group) {
        List<String[]> rows = groups.get(group);
        if (rows == null) {
            rows = new ArrayList<String[]>();
            groups.put(group, rows);
        }
        return rows;
    }

    private void insert(String group, String name, String score) {
        long value = Long.parseLong(score);
        List<String[]> rows = rows(group);
        int at = 0;
        while (at < rows.size() && Long.parseLong(rows.get(at)[1]) >= value) {
            at++;
        }
        rows.add(at, new String[] {name, score});
    }
}
