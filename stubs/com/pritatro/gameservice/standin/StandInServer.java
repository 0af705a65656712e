/*
 * Serves the client's requests on a loopback port picked by the system, with one daemon thread
 * accepting connections and a daemon thread for each connection. Every answer is built while
 * holding the lock on the profile map, so profiles and scores are read and changed by one request
 * at a time. Requests either read or change a profile, submit or list scores, or ask for a puzzle,
 * which is laid out greedily on a 15 by 15 grid from the word list for the requested language.
 */
package com.pritatro.gameservice.standin;

import com.pritatro.gameservice.client.GameServiceError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * A stand-in for the online game service and the puzzle web service, NOT the real services.
 * It keeps all its data (profiles and scores) in memory only and forgets it when stopped.
 * Clients reach it through the HTTP proxy settings (http.proxyHost / http.proxyPort), so it
 * receives absolute request URIs and dispatches on the last path segment. It reads the request
 * line itself on a plain socket, so a query holding characters such as braces is served as sent,
 * and answers each request with Content-Length, then closes the connection.
 */
public class StandInServer {
    private static final int SIZE = 15;
    private static final int MAX_WORDS = 20;
    private static final int MAX_TRIES = 400;

    private final Function<String, List<String>> wordsByLanguage;
    private final Map<String, String> profiles = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    private final Random random = new Random();
    private ServerSocket server;

    public StandInServer(Function<String, List<String>> wordsByLanguage) {
        this.wordsByLanguage = wordsByLanguage;
    }

    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    if (server.isClosed()) { // came in while stop() was closing the socket
                        socket.close();
                        return;
                    }
                    Thread worker = new Thread(() -> handle(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException stopped) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null)
                server.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads the request line and headers, answers from the target's path and query, then closes. */
    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null)
                return;
            String header;
            do {
                header = in.readLine(); // the headers are read and left unused
            } while (header != null && !header.isEmpty());
            // The target lies between the method and the version; absolute-form through the proxy.
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            String target = first < 0 ? "" : last > first ? line.substring(first + 1, last) : line.substring(first + 1);
            int scheme = target.indexOf("://");
            if (scheme >= 0) {
                int slash = target.indexOf('/', scheme + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            String action = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            Map<String, String> q = parseQuery(mark < 0 ? null : target.substring(mark + 1));
            String body;
            synchronized (profiles) {
                body = answer(action, q);
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            String head = (body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private String answer(String action, Map<String, String> q) {
        String token = q.getOrDefault("usertoken", q.getOrDefault("userToken", ""));
        String name = q.getOrDefault("username", "");
        switch (action) {
            case "loaduserprofile":
                if (!profiles.containsKey(token))
                    return error(GameServiceError.ERROR_PROFILE_NOT_FOUND, GameServiceError.ERRORMESSAGE_PROFILE_NOT_FOUND);
                return user(token);
            case "createuserprofile":
                if (profiles.containsKey(token))
                    return error(GameServiceError.ERROR_PROFILE_USERID_EXISTS, GameServiceError.ERRORMESSAGE_PROFILE_USERID_EXISTS);
                return rename(token, name);
            case "updateuserprofile":
                if (!profiles.containsKey(token))
                    return error(GameServiceError.ERROR_PROFILE_NOT_FOUND, GameServiceError.ERRORMESSAGE_PROFILE_NOT_FOUND);
                return rename(token, name);
            case "submitscore":
                if (!profiles.containsKey(token))
                    return error(GameServiceError.ERROR_PROFILE_NOT_FOUND, GameServiceError.ERRORMESSAGE_PROFILE_NOT_FOUND);
                scores.merge(token, toInt(q.get("value"), 0), Math::max);
                return scoreRows(token, 0, Integer.MAX_VALUE);
            case "loadscores":
                return scoreRows(null, Math.max(0, toInt(q.get("startRow"), 0)),
                        Math.max(0, toInt(q.get("maxRows"), Integer.MAX_VALUE)));
            case "loadhighscore":
                return scoreRows(token, 0, Integer.MAX_VALUE);
            case "createpuzzle":
                return puzzle(q.getOrDefault("language", ""));
            default:
                return null;
        }
    }

    /** Checks the name rule and uniqueness, then stores the name for the token. */
    private String rename(String token, String name) {
        if (name.length() < 6 || name.length() > 16 || name.codePoints().anyMatch(Character::isWhitespace))
            return error(GameServiceError.ERROR_PROFILE_USERNAME_INVALID, GameServiceError.ERRORMESSAGE_PROFILE_USERNAME_INVALID);
        for (Map.Entry<String, String> e : profiles.entrySet())
            if (e.getValue().equals(name) && !e.getKey().equals(token))
                return error(GameServiceError.ERROR_PROFILE_USERNAME_EXISTS, GameServiceError.ERRORMESSAGE_PROFILE_USERNAME_EXISTS);
        profiles.put(token, name);
        return user(token);
    }

    private static String error(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><error code=\"" + code
                + "\" message=\"" + esc(message) + "\"/></response>";
    }

    private String user(String token) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><error code=\"0\" message=\"OK\"/>"
                + "<user guid=\"" + esc(token) + "\" name=\"" + esc(profiles.get(token)) + "\"/></response>";
    }

    /** All scores high to low with 1-based ranks; only the row of onlyToken when it is given. */
    private String scoreRows(String onlyToken, int skip, int max) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.entrySet());
        list.sort((a, b) -> b.getValue() != a.getValue().intValue()
                ? Integer.compare(b.getValue(), a.getValue()) : a.getKey().compareTo(b.getKey()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>"
                + "<error code=\"0\" message=\"OK\"/>");
        int written = 0;
        for (int i = 0; i < list.size() && written < max; i++) {
            Map.Entry<String, Integer> e = list.get(i);
            if (i < skip || (onlyToken != null && !onlyToken.equals(e.getKey())))
                continue;
            sb.append("<score value=\"").append(e.getValue()).append("\" ranking=\"").append(i + 1)
                    .append("\" username=\"").append(esc(profiles.getOrDefault(e.getKey(), ""))).append("\"/>");
            written++;
        }
        return sb.append("</response>").toString();
    }

    /** Greedy layout: first word across, then words crossing placed letters, else anywhere free. */
    private String puzzle(String language) {
        List<String> source = null;
        try {
            source = wordsByLanguage.apply(language);
        } catch (RuntimeException ignored) {
        }
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        if (source != null)
            for (String w : source) {
                String u = w == null ? "" : w.trim().toUpperCase(Locale.ROOT);
                if (u.length() >= 3 && u.length() <= SIZE && u.chars().allMatch(Character::isLetter))
                    unique.add(u);
            }
        List<String> words = new ArrayList<>(unique);
        Collections.shuffle(words, random);
        char[][] grid = new char[SIZE][SIZE];
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><puzzle>");
        int placed = 0;
        for (int t = 0; t < words.size() && t < MAX_TRIES && placed < MAX_WORDS; t++) {
            String w = words.get(t);
            List<int[]> crossing = new ArrayList<>();
            List<int[]> free = new ArrayList<>();
            for (int d = 0; d < 2; d++)
                for (int x = 0; x < SIZE; x++)
                    for (int y = 0; y < SIZE; y++) {
                        int crosses = fit(grid, w, x, y, 1 - d, d);
                        if (crosses > 0)
                            crossing.add(new int[] {x, y, 1 - d, d});
                        else if (crosses == 0 && (placed > 0 || d == 0))
                            free.add(new int[] {x, y, 1 - d, d});
                    }
            List<int[]> options = crossing.isEmpty() ? free : crossing;
            if (options.isEmpty())
                continue;
            int[] p = options.get(random.nextInt(options.size()));
            for (int i = 0; i < w.length(); i++)
                grid[p[0] + i * p[2]][p[1] + i * p[3]] = w.charAt(i);
            sb.append("<word x=\"").append(p[0]).append("\" y=\"").append(p[1]).append("\" dx=\"").append(p[2])
                    .append("\" dy=\"").append(p[3]).append("\" text=\"").append(esc(w)).append("\"/>");
            placed++;
        }
        return sb.append("</puzzle>").toString();
    }

    /**
     * Returns -1 when the word does not fit at (x,y) in direction (dx,dy): off the grid, a clashing
     * letter, a filled cell just before or after it, a new letter touching one alongside, or no new
     * letter at all. Otherwise returns the number of crossed letters.
     */
    private static int fit(char[][] g, String w, int x, int y, int dx, int dy) {
        int ex = x + dx * (w.length() - 1), ey = y + dy * (w.length() - 1);
        if (ex >= SIZE || ey >= SIZE || filled(g, x - dx, y - dy) || filled(g, ex + dx, ey + dy))
            return -1;
        int crosses = 0;
        for (int i = 0; i < w.length(); i++) {
            int cx = x + i * dx, cy = y + i * dy;
            if (g[cx][cy] == w.charAt(i))
                crosses++;
            else if (g[cx][cy] != 0 || filled(g, cx + dy, cy + dx) || filled(g, cx - dy, cy - dx))
                return -1;
        }
        return crosses == w.length() ? -1 : crosses;
    }

    private static boolean filled(char[][] g, int x, int y) {
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE && g[x][y] != 0;
    }

    /** Splits the raw query on & and the first =; decodes %XX leniently and leaves + alone. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            if (value.indexOf('%') >= 0) {
                try {
                    value = URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException ignored) {
                }
            }
            map.putIfAbsent(key, value);
        }
        return map;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
