package transition;

/**
 * Stand-in for a transition framework's AutoTransition, the transition TransitionManager uses when
 * it is given none. Like Transition it animates nothing.
 */
public class AutoTransition extends Transition {
}
