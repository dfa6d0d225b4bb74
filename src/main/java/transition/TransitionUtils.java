package transition;

import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Keeps the current scene of each scene root. A scene is known here by the action that runs when
 * its root leaves it.
 */
abstract class TransitionUtils {
    private static final WeakHashMap<ViewGroup, Runnable> currentScenes
            = new WeakHashMap<ViewGroup, Runnable>();

    /**
     * Tells the root's current scene, if any, that it is being left.
     */
    static void exitCurrentScene(ViewGroup sceneRoot) {
        Runnable exitAction = currentScenes.get(sceneRoot);
        if( exitAction != null ){
            exitAction.run();
        }
    }

    /**
     * Sets the root's current scene; null leaves it with none.
     */
    static void setCurrentScene(ViewGroup sceneRoot, Runnable exitAction) {
        currentScenes.put(sceneRoot, exitAction);
    }
}
