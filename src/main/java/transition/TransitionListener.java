package transition;

/**
 * Told when a transition ends.
 */
public interface TransitionListener {
    void a(Transition transition);
}
