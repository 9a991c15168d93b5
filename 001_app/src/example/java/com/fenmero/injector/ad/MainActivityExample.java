package com.fenmero.injector.ad;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Intent;
import android.os.Looper;
import com.fenmero.shadow.core.runtime.ShadowActivity;
import java.time.Duration;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the host: starts the ad server stand-in, points HostLib at it, launches the plug-in's
 * MainActivity, lets the ad flow run (fetch, preload, the ad's delay), opens the ad screen it hands
 * off to, and prints that screen and the trace events the server received.
 * Run: mvn -pl 001_app -am test -Dtest=MainActivityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
    @Test
    public void runTheAdFlow() throws Exception {
        AdServer server = new AdServer(0).start();
        System.setProperty("hostlib.best_host", server.getBase());
        System.setProperty("hostlib.cf_host", server.getBase());
        System.out.println("ad server stand-in on " + server.getBase());
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent screen = null;
            // The flow works on IO threads and resumes on the main looper; idling it also moves the
            // clock through the ad's delay.
            for (int i = 0; i < 200 && screen == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                screen = app.getNextStartedActivity();
                Thread.sleep(20);
            }
            if (screen == null) {
                System.out.println("no ad screen opened");
            } else {
                System.out.println("ad screen: " + screen.getComponent().getClassName()
                        + " showing " + screen.getStringExtra(ShadowActivity.EXTRA_FRAGMENT));
                System.out.println("data: " + screen.getExtras().get("data"));
                ShadowActivity shown = Robolectric.buildActivity(ShadowActivity.class, screen).setup().get();
                System.out.println("screen fragment: " + shown.fragment + ", finishing: " + shown.isFinishing());
            }
            Thread.sleep(1000);
            System.out.println("trace events the server received:");
            for (AdServer.Request request : server.getReceived()) {
                if (!request.getPath().equals("/ad/trace/events")) continue;
                for (JsonElement e : (JsonArray) ((JsonObject) Json.Default.parseToJsonElement(request.getBody())).get("events")) {
                    JsonObject event = (JsonObject) e;
                    System.out.println("  " + event.get("eventName") + " " + event.get("result")
                            + (event.get("reason") != null ? " " + event.get("reason") : "")
                            + (event.get("details") != null ? " " + event.get("details") : ""));
                }
            }
        } finally {
            server.stop();
        }
    }
}
