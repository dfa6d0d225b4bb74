/*
 * Checks that beginDelayedTransition captures start values at once and ignores a second call on
 * the same root while one is pending. On the next pre-draw it captures end values and plays the
 * transition, which frees the root again.
 */
package transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionManagerTest {

    /** Notes the steps run on it; its copies note into the same list. */
    static class NotingTransition extends Transition {
        /**
         * Shared with the test, so every step the transition runs shows up in the list the test
         * checks.
         */
        final List<String> steps;

        NotingTransition(List<String> steps) {
            this.steps = steps;
        }

        @Override
        void captureValues(ViewGroup sceneRoot, boolean start) {
            steps.add(start ? "start values" : "end values");
        }

        @Override
        void playTransition(ViewGroup sceneRoot) {
            steps.add("play");
            // Calls the base playTransition after noting the step, so the manager's own work still
            // happens.
            super.playTransition(sceneRoot);
        }
    }

    @Test
    public void startsOncePerRootAndRunsOnNextPreDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Lets the layout work from setContentView finish first, so the pre-draw the test wants
        // comes only from the view added below.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> first = new ArrayList<String>(), second = new ArrayList<String>();

        TransitionManager.beginDelayedTransition(root, new NotingTransition(first));
        TransitionManager.beginDelayedTransition(root, new NotingTransition(second));
        assertEquals(Arrays.asList("start values"), first);
        // The second transition got nothing: the root was already pending, so that call was
        // ignored.
        assertTrue(second.isEmpty());
        assertTrue(TransitionManager.pendingGroups.contains(root));

        // Adding a child calls for a new layout and draw, and idling the looper runs the pre-draw
        // that finishes the pending transition.
        root.addView(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start values", "end values", "play"), first);
        assertFalse(TransitionManager.pendingGroups.contains(root));
        // After playing, the root is no longer pending and has no running transitions left.
        assertTrue(TransitionManager.getRunningTransitions().get(root).isEmpty());
        assertTrue(second.isEmpty());
    }
}
