package transition;

/**
 * Told when a transition ends.
 */
public interface TransitionListener {
    void onTransitionEnd(Transition transition);
}
