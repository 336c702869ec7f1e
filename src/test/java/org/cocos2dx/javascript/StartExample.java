/*
 * Drives the app from a text file of script calls: Host.start runs first, then AppActivity is
 * built and set up, then run parses each line, call invokes it by reflection, and settle follows
 * every step so that posted work and worker threads move on before the next line.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not part of the test run: plays the host's part. Starts the stub servers,
 * launches AppActivity as Android does (GlobalApplication first), then runs the script calls in
 * the file named by -Dcalls=FILE, one per line: "package.Class.method [json args]", or
 * "wait N" to let N ms pass. Prints each return value and every line sent to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        testhost.Host.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        settle(100);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("wait ")) {
                settle(Long.parseLong(line.substring(5).trim()));
                continue;
            }
            // Only the first space splits, so "a.B.m [1, 2.5]" gives the name a.B.m and the JSON
            // array [1, 2.5], while a line with no space calls the method with no arguments.
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            System.out.println("call: " + line);
            System.out.println("return: " + call(name, args));
            // The 100 ms after each call let its posted results print before the next call line.
            settle(100);
        }
    }

    /** Calls a public static method by class and method name, as Cocos' reflection does. */
    private static Object call(String name, JSONArray args) throws Exception {
        // The last dot splits class from method, so the name must contain a dot, and a nested
        // class is written with $ as Class.forName expects.
        int dot = name.lastIndexOf('.');
        for (Method m : Class.forName(name.substring(0, dot)).getMethods()) {
            // The first public static method with this name and argument count wins, so overloads
            // with equal counts are chosen by the order getMethods returns.
            if (!m.getName().equals(name.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != args.length()) continue;
            Object[] values = new Object[args.length()];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                Class<?> t = types[i];
                // Each JSON value is read by the parameter's type, and any type not listed here is
                // read as a string; for example a float parameter given 1 receives 1.0f through
                // getDouble and the cast.
                values[i] = t == int.class ? args.getInt(i) : t == float.class ? (float) args.getDouble(i)
                        : t == double.class ? args.getDouble(i) : t == long.class ? args.getLong(i)
                        : t == boolean.class ? args.getBoolean(i) : args.getString(i);
            }
            // The receiver is null because the method is static, and anything the method throws
            // arrives wrapped in InvocationTargetException.
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    /** Lets the main looper run for ms of its time, with real time for other threads' work. */
    private static void settle(long ms) throws InterruptedException {
        // Time advances in 50 ms steps, so a ms that is not a multiple of 50 rounds up:
        // settle(120) runs three steps, 150 ms, and settle(0) runs none.
        for (long done = 0; done < ms; done += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives worker threads a chance to post their results before the
            // next step.
            Thread.sleep(5);
        }
    }
}
