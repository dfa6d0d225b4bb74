/*
 * Animates the layout changes made to a view group between a beginDelayedTransition call and that
 * group's next frame. The call clones the transition, pauses any transitions already running on
 * the root, captures start values and registers a listener. At the next pre-draw the listener
 * captures end values, resumes the paused transitions and plays the clone. If the root is detached
 * first, the listener drops its pending entry and resumes the paused transitions instead.
 */
package transition;

import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import androidx.collection.ArrayMap;

public abstract class TransitionManager {
    /**
     * Used when the caller passes no transition, and it is cloned before use, so this shared
     * instance never holds a root's captured values.
     */
    private static Transition defaultTransition = new AutoTransition();
    /**
     * Each thread has its own map from root to running transitions, held weakly; once no listener
     * references it, the map can be collected, and getRunningTransitions then rebuilds it empty.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>
            runningTransitions =
            new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();

    /**
     * Roots that have begun a transition but have not reached their next pre-draw yet; this list
     * is shared across threads.
     */
    static ArrayList<ViewGroup> pendingGroups = new ArrayList<ViewGroup>();

    public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
        // Example: if beginDelayedTransition is called twice on the same root before it draws,
        // only the first call takes effect, because the second finds the root already pending; a
        // root that is not laid out yet is skipped entirely.
        if( !pendingGroups.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot) ){
            pendingGroups.add(sceneRoot);
            if( transition == null ){
                transition = defaultTransition;
            }
            // The clone holds this root's captured values, so the caller's transition or the
            // default one stays reusable.
            Transition transitionClone = transition.clone();
            startTransition(sceneRoot, transitionClone);
            TransitionUtils.setCurrentScene(sceneRoot, null);
            addListeners(sceneRoot, transitionClone);
        }
    }

    /**
     * Returns this thread's map, creating and storing a new one when none was stored or the weak
     * reference has been cleared.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitionsWeakRef
                = runningTransitions.get();
        ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = null;
        if( runningTransitionsWeakRef != null ){
            runningTransitions = runningTransitionsWeakRef.get();
        }
        if( runningTransitions == null ){
            runningTransitions = new ArrayMap<>();
            runningTransitionsWeakRef
                    = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(runningTransitions);
            TransitionManager.runningTransitions.set(runningTransitionsWeakRef);
        }
        return runningTransitions;
    }

    private static void addListeners(ViewGroup sceneRoot, Transition transition){
        if( transition != null && sceneRoot != null ) {
            PendingTransitionListener listener = new PendingTransitionListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Every transition already running on the root gets pause before the new one gets
     * captureValues(sceneRoot, true).
     */
    private static void startTransition(ViewGroup sceneRoot, Transition transition){
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        if( (runningTransitions!=null) && (runningTransitions.size() > 0) ){
            for( Transition runningTransition: runningTransitions ){
                runningTransition.pause(sceneRoot);
            }
        }
        if( transition != null ){
            transition.captureValues(sceneRoot, true);
        }
        TransitionUtils.exitCurrentScene(sceneRoot);
    }

    /**
     * Whichever callback fires first, pre-draw or detach, unregisters both listeners, so each
     * pending transition is either played or abandoned exactly once.
     */
    private static class PendingTransitionListener
            implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener{
        ViewGroup sceneRoot;
        Transition transition;
        PendingTransitionListener( Transition transition, ViewGroup viewGroup ){
            this.transition = transition;
            this.sceneRoot = viewGroup;
        }

        private void removeListeners(){
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // False when the root has already left the pending list, in which case nothing is
            // captured or played and the frame draws normally.
            if( ! pendingGroups.remove(sceneRoot) ){
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions
                    = getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            // The root's list is created on first use; otherwise it is copied before the new
            // transition is added, so that only the earlier transitions are resumed below.
            if( currentTransitions == null ){
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(sceneRoot,currentTransitions);
            } else if( currentTransitions.size() > 0 ){
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }

            currentTransitions.add(transition);
            // Removes the transition from the root's running list once it ends, so later begin
            // calls no longer pause it.
            transition.addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }

            });
            // End values are taken here, after layout has applied the changes made since the begin
            // call, which gives the transition both states to animate between.
            transition.captureValues(sceneRoot, false);
            if( previousRunningTransitions != null ){
                for( Transition runningTransition: previousRunningTransitions ){
                    runningTransition.resume(sceneRoot);
                }
            }
            transition.playTransition(sceneRoot);

            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            pendingGroups.remove(sceneRoot);
            final ArrayList<Transition> runningTransitions
                    = getRunningTransitions().get(sceneRoot);
            if( runningTransitions != null && runningTransitions.size() > 0 ){
                for( Transition runningTransition: runningTransitions ){
                    runningTransition.resume(sceneRoot);
                }
            }
            // Calls clearValues with the same true flag that was used when start values were
            // captured at begin time, since this transition will not play.
            transition.clearValues(true);
        }
    }
}
