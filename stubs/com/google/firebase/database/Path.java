// Stand-in for the Firebase Realtime Database: path parsing and key ordering of the in-process JSON tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Path {
    private Path() {}

    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static List<String> parse(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (!(out.isEmpty() && s.equals(".info"))) checkKey(s, path);
            out.add(s);
        }
        return Collections.unmodifiableList(out);
    }

    static List<String> append(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            checkKey(s, path);
            out.add(s);
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * Only characters are checked here; the real database also limits keys to 768 bytes and
     * nesting to 32 levels.
     */
    static void checkKey(String key, String path) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    static String toString(List<String> path) {
        return path.isEmpty() ? "/" : "/" + String.join("/", path);
    }
}
