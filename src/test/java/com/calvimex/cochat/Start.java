package com.calvimex.cochat;

import com.calvimex.cochat.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.ReplacementServer;

/**
 * The program's start (README): the replacement server, then the manifest's launcher activity under Robolectric.
 * Prints the texts on the screen and writes a screenshot, target/start-0.png; then does each step of the system
 * property `steps` ("tap ID-OR-TEXT; type ID TEXT; wait TEXT; pause MILLIS; back"), printing and drawing the
 * screen after each. Not one of the tests (surefire runs it only when asked for by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.startForApp();
        try {
            AppDriver app = AppDriver.launch().pause(300);
            show(app, 0, "start");
            String[] steps = System.getProperty("steps", "").split(";");
            for (int i = 0; i < steps.length; i++) {
                String[] step = steps[i].trim().split(" ", 3);
                switch (step[0]) {
                    case "": continue;
                    case "tap": app.tap(steps[i].trim().substring(4)); break;
                    case "type": app.type(step[1], step[2]); break;
                    case "wait": app.waitFor(steps[i].trim().substring(5)); break;
                    case "pause": app.pause(Long.parseLong(step[1])); break;
                    case "back": app.back(); break;
                    default: throw new IllegalArgumentException("unknown step: " + steps[i]);
                }
                app.pause(300);
                show(app, i + 1, steps[i].trim());
                if (app.isClosed()) break;
            }
        } finally {
            server.stop();
        }
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        System.out.println("== " + n + ": " + step);
        if (app.isClosed()) {
            System.out.println("(the app closed)");
            return;
        }
        System.out.println("screen: " + app.current().getClass().getSimpleName());
        for (String text : app.texts()) System.out.println("  " + text);
        System.out.println("screenshot: " + app.screenshot(new File("target/start-" + n + ".png")));
    }
}
