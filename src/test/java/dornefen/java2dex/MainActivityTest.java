/*
 * Clicks the two buttons of the main screen and checks that each starts the expected activity. It
 * then sets up both started activities from their intents to show that they open without failing.
 */
package dornefen.java2dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dornefen.java2dex.ui.activity.CompileActivity;
import dornefen.java2dex.ui.activity.TerminalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void buttonsOpenCompileAndTerminalScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.buttonCompile).performClick();
        // Each click queues one intent, and getNextStartedActivity takes them in order, so the
        // second call yields the terminal's intent.
        Intent compile = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompileActivity.class.getName(), compile.getComponent().getClassName());
        activity.findViewById(R.id.buttonRun).performClick();
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), run.getComponent().getClassName());

        // Building from the recorded intents runs the full setup of each screen.
        assertNotNull(Robolectric.buildActivity(CompileActivity.class, compile).setup().get());
        assertNotNull(Robolectric.buildActivity(TerminalActivity.class, run).setup().get());
    }
}
