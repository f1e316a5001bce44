package stubserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's Go rules: captures for replaying a record, and regions for scoring. */
class Board {
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Plays a stone (colour 1 black, 2 white) and removes the opposing groups left without liberties. */
    static void play(int[][] board, int c, int r, int color) {
        if (c > 18 || r > 18) {
            return;
        }
        board[c][r] = color;
        for (int[] s : STEPS) {
            int nc = c + s[0], nr = r + s[1];
            if (on(nc, nr) && board[nc][nr] == 3 - color) {
                List<int[]> group = new ArrayList<>();
                if (!region(board, nc, nr, group, new boolean[3])) {
                    for (int[] p : group) {
                        board[p[0]][p[1]] = 0;
                    }
                }
            }
        }
    }

    /** Puts the stones of a ':'-separated list of SGF points on the board; returns how many. */
    static int place(int[][] board, String points, int color) {
        int count = 0;
        for (String p : points.split(":")) {
            if (p.length() == 2) {
                board[p.charAt(0) - 'a'][p.charAt(1) - 'a'] = color;
                count++;
            }
        }
        return count;
    }

    /** The SGF points of the empty regions that touch only black (index 1) or only white (index 2). */
    @SuppressWarnings("unchecked")
    static List<String>[] territory(int[][] board) {
        List<String>[] owned = new List[] {null, new ArrayList<String>(), new ArrayList<String>()};
        boolean[][] seen = new boolean[19][19];
        for (int c = 0; c < 19; c++) {
            for (int r = 0; r < 19; r++) {
                if (board[c][r] != 0 || seen[c][r]) {
                    continue;
                }
                List<int[]> empty = new ArrayList<>();
                boolean[] touches = new boolean[3];
                region(board, c, r, empty, touches);
                for (int[] p : empty) {
                    seen[p[0]][p[1]] = true;
                    if (touches[1] != touches[2]) {
                        owned[touches[1] ? 1 : 2].add("" + (char) ('a' + p[0]) + (char) ('a' + p[1]));
                    }
                }
            }
        }
        return owned;
    }

    /**
     * Collects the region of equal points around (c, r) into points and marks in touches the colours
     * next to it; answers whether it touches an empty point.
     */
    private static boolean region(int[][] board, int c, int r, List<int[]> points, boolean[] touches) {
        boolean[][] in = new boolean[19][19];
        ArrayDeque<int[]> todo = new ArrayDeque<>();
        todo.add(new int[] {c, r});
        in[c][r] = true;
        while (!todo.isEmpty()) {
            int[] p = todo.poll();
            points.add(p);
            for (int[] s : STEPS) {
                int nc = p[0] + s[0], nr = p[1] + s[1];
                if (!on(nc, nr) || in[nc][nr]) {
                    continue;
                }
                if (board[nc][nr] == board[c][r]) {
                    in[nc][nr] = true;
                    todo.add(new int[] {nc, nr});
                } else {
                    touches[board[nc][nr]] = true;
                }
            }
        }
        return touches[0];
    }

    private static boolean on(int c, int r) {
        return c >= 0 && r >= 0 && c < 19 && r < 19;
    }
}
