/*
 * Tests call listen before the app starts and lines afterwards: listen swaps System.out for a tee
 * that writes both to the console and to a fresh buffer, and lines splits that buffer, keeping
 * only lines that start with the evalString prefix, with the prefix removed.
 */
package testhost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Collects the lines the app sends to the script (the engine stand-in prints each one). */
public class Script {
    private static final String PREFIX = "evalString: ";
    private static ByteArrayOutputStream captured;
    private static PrintStream original;

    /** Starts collecting; the lines still reach the console. */
    public static synchronized void listen() {
        // Only the first call keeps System.out, so a later listen tees to the real console rather
        // than to the previous tee.
        if (original == null) original = System.out;
        captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(original, captured), true));
    }

    public static synchronized List<String> lines() {
        List<String> lines = new ArrayList<>();
        if (captured == null) return lines;
        for (String line : captured.toString().split("\n")) {
            if (line.startsWith(PREFIX)) lines.add(line.substring(PREFIX.length()));
        }
        return lines;
    }

    private static class TeeStream extends java.io.OutputStream {
        private final PrintStream console;
        private final ByteArrayOutputStream copy;

        TeeStream(PrintStream console, ByteArrayOutputStream copy) {
            this.console = console;
            this.copy = copy;
        }

        @Override
        public synchronized void write(int b) {
            console.write(b);
            copy.write(b);
        }
    }
}
