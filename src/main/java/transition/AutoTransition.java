package transition;

/**
 * The transition TransitionManager uses when it is given none. Like Transition it animates nothing.
 */
public class AutoTransition extends Transition {
}
