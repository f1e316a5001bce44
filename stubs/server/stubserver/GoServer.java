package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's web service, whose four hosts (www.baduk.example,
 * www.stonelibrary.example, www.boardgames.example, www.gamerecords.example) do not resolve here.
 * The JVM's proxy setting (useAsProxy) sends the app's HTTP to it; it routes on the path alone and
 * computes every answer from the data files games.tsv, players.tsv and tournaments.tsv.
 */
public class GoServer {
    static class Game {
        int gid, tid, edition, pidB, pidW, fetches;
        boolean isFinal;
        String date, br, wr, km, re, moves;
    }

    static class Player {
        int pid, rating;
        boolean woman;
        String english, chinese, country;
    }

    static class Tournament {
        int tid;
        boolean active;
        String english, chinese, country;
    }

    private final List<Game> games = new ArrayList<>();
    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    private HttpServer http;

    public GoServer(Path dataDir) throws IOException {
        for (String[] f : rows(dataDir.resolve("players.tsv"))) {
            Player p = new Player();
            p.pid = Integer.parseInt(f[0]);
            p.english = f[1];
            p.chinese = f[2];
            p.country = f[3];
            p.woman = f[4].equals("1");
            p.rating = Integer.parseInt(f[5]);
            players.put(p.pid, p);
        }
        for (String[] f : rows(dataDir.resolve("tournaments.tsv"))) {
            Tournament t = new Tournament();
            t.tid = Integer.parseInt(f[0]);
            t.english = f[1];
            t.chinese = f[2];
            t.country = f[3];
            t.active = f[4].equals("1");
            tournaments.put(t.tid, t);
        }
        for (String[] f : rows(dataDir.resolve("games.tsv"))) {
            Game g = new Game();
            g.gid = Integer.parseInt(f[0]);
            g.tid = Integer.parseInt(f[1]);
            g.edition = Integer.parseInt(f[2]);
            g.isFinal = f[3].equals("1");
            g.date = f[4];
            g.pidB = Integer.parseInt(f[5]);
            g.pidW = Integer.parseInt(f[6]);
            g.br = f[7];
            g.wr = f[8];
            g.km = f[9];
            g.re = f[10];
            g.moves = f[11];
            games.add(g);
        }
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** Starts on the given port (0 takes a free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points the JVM's plain HTTP at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] p = path.split("/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/go/sites/default/files/thumbnails/")) {
                body = thumbnail(Integer.parseInt(p[p.length - 1].replace(".png", "")));
                type = "image/png";
            } else if (path.equals("/897_scorer.php")) {
                body = utf8(score(form(exchange)));
            } else if (path.equals("/go/players/rank/778456")) {
                body = utf8(ratings());
            } else if (path.startsWith("/go/myjson/")) {
                int kind = Integer.parseInt(p[3]);
                if (kind == 101) {
                    body = utf8(tournamentList());
                } else if (kind == 100) {
                    body = utf8(playerList());
                } else if (kind == 200) {
                    body = utf8(record(Integer.parseInt(p[5])));
                } else {
                    body = utf8(gameList(kind, Integer.parseInt(p[4]), arg(p, 5), arg(p, 6)));
                }
            }
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long arg(String[] p, int i) {
        return p.length > i ? Long.parseLong(p[i]) : 0;
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    private static String q(Object value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static int year(Game g) {
        return Integer.parseInt(g.date.substring(0, 4));
    }

    private boolean between(Game g, long a, long b) {
        return (g.pidB == a && g.pidW == b) || (g.pidB == b && g.pidW == a);
    }

    /** One page of at most 20 games of a search, with its total and, for types 4 and 5, its filters. */
    private String gameList(int kind, int offset, long a, long b) {
        Predicate<Game> match;
        String desc = "", descZh = "", filters = null;
        switch (kind) {
            case 0:
            case 1:
                match = g -> true;
                break;
            case 2:
                match = g -> g.isFinal && (a == 0 || year(g) == a);
                break;
            case 3:
                match = g -> g.date.replace("-", "").equals(String.valueOf(a));
                break;
            case 4: {
                Player player = players.get((int) a);
                match = g -> (g.pidB == a || g.pidW == a) && (b == 0 || year(g) == b);
                desc = player.english;
                descZh = player.chinese;
                TreeSet<Integer> years = new TreeSet<>();
                games.stream().filter(g -> g.pidB == a || g.pidW == a).forEach(g -> years.add(year(g)));
                filters = join(years);
                break;
            }
            case 5: {
                Tournament t = tournaments.get((int) a);
                match = g -> g.tid == a && (b == 0 || g.edition == b);
                desc = t.english;
                descZh = t.chinese;
                TreeSet<Integer> editions = new TreeSet<>();
                games.stream().filter(g -> g.tid == a).forEach(g -> editions.add(g.edition));
                filters = join(editions);
                break;
            }
            case 6:
                match = g -> between(g, a, b);
                desc = players.get((int) a).english + " vs " + players.get((int) b).english;
                descZh = players.get((int) a).chinese + " 对 " + players.get((int) b).chinese;
                break;
            default:
                return null;
        }
        Comparator<Game> newest = Comparator.comparing((Game g) -> g.date).thenComparingInt(g -> g.gid).reversed();
        Comparator<Game> order = kind == 1
                ? Comparator.comparingInt((Game g) -> -g.fetches).thenComparing(newest) : newest;
        List<Game> found = new ArrayList<>();
        synchronized (this) {
            games.stream().filter(match).sorted(order).forEach(found::add);
        }
        StringBuilder json = new StringBuilder("{\"total\":" + q(found.size()) + ",\"games\":[");
        for (int i = offset; i < Math.min(offset + 20, found.size()); i++) {
            Game g = found.get(i);
            json.append(i > offset ? "," : "").append("{\"gid\":").append(q(g.gid))
                    .append(",\"sgf_header\":").append(q(header(g, false)))
                    .append(",\"c_header\":").append(q(header(g, true)))
                    .append(",\"pid_b\":").append(q(g.pidB)).append(",\"pid_w\":").append(q(g.pidW)).append("}");
        }
        json.append("],\"search_desc\":").append(q(desc)).append(",\"search_desc_zh\":").append(q(descZh));
        if (filters != null) {
            json.append(",\"filters\":").append(q(filters));
        }
        return json.append("}").toString();
    }

    private static String join(TreeSet<Integer> values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) {
            s.append(s.length() > 0 ? "|" : "").append(v);
        }
        return s.toString();
    }

    private String header(Game g, boolean chinese) {
        Tournament t = tournaments.get(g.tid);
        String event = chinese ? "第" + g.edition + "届" + t.chinese + (g.isFinal ? "决赛" : "")
                : ordinal(g.edition) + " " + t.english + (g.isFinal ? ", Final" : "");
        Player black = players.get(g.pidB), white = players.get(g.pidW);
        return "EV[" + event + "]DT[" + g.date + "]PB[" + (chinese ? black.chinese : black.english) + "]BR[" + g.br
                + "]PW[" + (chinese ? white.chinese : white.english) + "]WR[" + g.wr + "]KM[" + g.km + "]RE[" + g.re + "]";
    }

    private static String ordinal(int n) {
        String suffix = (n % 100 >= 11 && n % 100 <= 13) ? "th"
                : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th";
        return n + suffix;
    }

    private Game game(int gid) {
        for (Game g : games) {
            if (g.gid == gid) {
                return g;
            }
        }
        return null;
    }

    /** The record of a game and how many games its two players played together; counts a fetch. */
    private String record(int gid) {
        Game g = game(gid);
        if (g == null) {
            return null;
        }
        synchronized (this) {
            g.fetches++;
        }
        StringBuilder sgf = new StringBuilder("(;GM[1]");
        for (int i = 0; i < g.moves.length(); i += 2) {
            sgf.append(i % 4 == 0 ? ";B[" : ";W[").append(g.moves, i, i + 2).append("]");
        }
        long together = games.stream().filter(o -> between(o, g.pidB, g.pidW)).count();
        return "{\"sgf\":" + q(sgf.append(")")) + ",\"gb\":" + together + "}";
    }

    private String tournamentList() {
        Map<String, List<Tournament>> byCountry = new LinkedHashMap<>();
        for (Tournament t : tournaments.values()) {
            byCountry.computeIfAbsent(t.country, c -> new ArrayList<>()).add(t);
        }
        StringBuilder json = new StringBuilder("{\"tournaments\":[");
        for (List<Tournament> group : byCountry.values()) {
            for (Tournament t : group) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"tid\":").append(t.tid)
                        .append(",\"english_name\":").append(q(t.english)).append(",\"chinese_name\":").append(q(t.chinese))
                        .append(",\"country\":").append(q(t.country)).append(",\"active\":").append(q(t.active ? 1 : 0))
                        .append("}");
            }
        }
        return json.append("]}").toString();
    }

    private String playerList() {
        List<Player> sorted = new ArrayList<>(players.values());
        sorted.sort(Comparator.comparing(p -> p.english));
        StringBuilder json = new StringBuilder("{\"players\":[");
        for (Player p : sorted) {
            long count = games.stream().filter(g -> g.pidB == p.pid || g.pidW == p.pid).count();
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"pid\":").append(p.pid)
                    .append(",\"english_name\":").append(q(p.english)).append(",\"chinese_name\":").append(q(p.chinese))
                    .append(",\"count\":").append(q(count)).append(",\"s\":").append(q(p.english)).append("}");
        }
        return json.append("]}").toString();
    }

    private String ratings() {
        List<Player> sorted = new ArrayList<>(players.values());
        sorted.sort(Comparator.comparingInt(p -> -p.rating));
        StringBuilder json = new StringBuilder("{\"ratings\":[");
        for (Player p : sorted) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"ID\":").append(p.pid)
                    .append(",\"NAME\":").append(q(p.english)).append(",\"CNAME\":").append(q(p.chinese))
                    .append(",\"RATING\":").append(q(p.rating)).append(",\"G\":").append(p.woman ? 1 : 0)
                    .append(",\"C\":").append(q(p.country)).append("}");
        }
        return json.append("]}").toString();
    }

    /** A small picture of the game's final position, one 4-pixel square a point. */
    private byte[] thumbnail(int gid) {
        Game g = game(gid);
        if (g == null) {
            return null;
        }
        int[][] board = new int[19][19];
        for (int i = 0; i < g.moves.length(); i += 2) {
            Board.play(board, g.moves.charAt(i) - 'a', g.moves.charAt(i + 1) - 'a', i % 4 == 0 ? 1 : 2);
        }
        BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                int c = (x - 2) / 4, r = (y - 2) / 4;
                boolean inside = x >= 2 && y >= 2 && c < 19 && r < 19;
                int stone = inside ? board[c][r] : 0;
                image.setRGB(x, y, stone == 1 ? 0x000000 : stone == 2 ? 0xffffff : 0xdcb35c);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return null;
        }
        return png.toByteArray();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Scores a position: the empty regions that touch only one colour are its territory. jp counts
     * territory and prisoners, cn stones and territory; both are black minus white, less komi.
     */
    private static String score(Map<String, String> form) {
        int[][] board = new int[19][19];
        int[] stones = {0, Board.place(board, form.get("b"), 1), Board.place(board, form.get("w"), 2)};
        List<String>[] territory = Board.territory(board);
        double komi = Double.parseDouble(form.get("komi"));
        int capturedBlack = Integer.parseInt(form.get("cb")), capturedWhite = Integer.parseInt(form.get("cw"));
        double jp = territory[1].size() + capturedWhite - territory[2].size() - capturedBlack - komi;
        double cn = stones[1] + territory[1].size() - stones[2] - territory[2].size() - komi;
        return "{\"b\":" + q(String.join(":", territory[1])) + ",\"w\":" + q(String.join(":", territory[2]))
                + ",\"jp\":" + q(String.format(Locale.ROOT, "%.2f", jp))
                + ",\"cn\":" + q(String.format(Locale.ROOT, "%.2f", cn)) + "}";
    }
}
