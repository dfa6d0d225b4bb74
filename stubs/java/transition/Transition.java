package transition;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for a transition framework's base transition: it has no animations, so its capture,
 * pause and resume steps have nothing to do, and playing it ends it at once and tells its
 * listeners.
 */
public class Transition implements Cloneable {
    private ArrayList<TransitionListener> listeners = new ArrayList<TransitionListener>();

    /**
     * The copy has its own list of the same listeners.
     */
    @Override
    public Transition clone() {
        try {
            Transition clone = (Transition) super.clone();
            clone.listeners = new ArrayList<TransitionListener>(listeners);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Records the values of the root's views before (start) or after the change.
     */
    void captureValues(ViewGroup sceneRoot, boolean start) {
    }

    /**
     * Drops the values that captureValues recorded.
     */
    void clearValues(boolean start) {
    }

    /**
     * Pauses this transition's animations on the root.
     */
    void pause(ViewGroup sceneRoot) {
    }

    /**
     * Resumes what pause paused.
     */
    void resume(ViewGroup sceneRoot) {
    }

    /**
     * Runs the animations between the recorded values; with none, the transition has ended.
     */
    void playTransition(ViewGroup sceneRoot) {
        // A listener may remove itself while it is told, so a copy is walked.
        for( TransitionListener listener : new ArrayList<TransitionListener>(listeners) ){
            listener.onTransitionEnd(this);
        }
    }

    void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    void removeListener(TransitionListener listener) {
        listeners.remove(listener);
    }
}
