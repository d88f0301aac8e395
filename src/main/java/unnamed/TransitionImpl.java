/*
 * A base for transition back ends that treat transitions as opaque Objects. Subclasses supply
 * creation, merging, targeting and running, while this class adds shared view helpers.
 * setNameOverrides and captureViewNames change views' transition names: the first swaps names
 * until the next pre-draw and then restores them, the second clears names and returns the old
 * ones. getBoundsOnScreen and addTransitionViews compute an epicenter rectangle and collect named
 * views for targeting.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.os.CancellationSignal;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("UnknownNullness")
public abstract class TransitionImpl {
    /**
     * True for null as well as for an empty list.
     */
    public static boolean isEmpty(List targets) {
        return targets == null || targets.isEmpty();
    }

    public abstract boolean canHandle(Object transition);

    public abstract Object wrapTransition(Object transition);

    public abstract Object cloneTransition(Object transition);

    public abstract Object mergeTransitions(Object before, Object during, Object after);

    /**
     * The default ignores the fragment, transition and signal and runs the completion at once on
     * the calling thread.
     */
    public void runOnReady(Fragment fragment, Object exitTransition, CancellationSignal signal, Runnable completion) {
        completion.run();
    }

    /**
     * For each of the first sharedNames.size() elements, takes its name away and gives it to the
     * sharedNames view whose viewNames entry equals nameOverrides[name]. E.g. element "a" with
     * override a→b and viewNames[1] = "b" gives sharedNames[1] the name "a" and the element null.
     * sharedElements and viewNames must be at least as long as sharedNames, and each non-null name
     * needs an entry in nameOverrides.
     */
    public void setNameOverrides(View sceneRoot, ArrayList<View> sharedElements,
            ArrayList<View> sharedNames, ArrayList<String> viewNames,
            Map<String, String> nameOverrides) {
        int numSharedElements = sharedNames.size();
        ArrayList<String> outNames = new ArrayList<>();
        for (int i = 0; i < numSharedElements; i++) {
            View view = sharedElements.get(i);
            String name = ViewCompat.getTransitionName(view);
            outNames.add(name);
            if (name != null) {
                ViewCompat.setTransitionName(view, null);
                String inName = nameOverrides.get(name);
                // Only the first matching incoming view gets the name.
                for (int j = 0; j < numSharedElements; j++) {
                    if (inName.equals(viewNames.get(j))) {
                        ViewCompat.setTransitionName(sharedNames.get(j), name);
                        break;
                    }
                }
            }
        }
        // restore the original transition names once the scene is about to draw
        OneShotPreDrawListener.add(sceneRoot, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < numSharedElements; i++) {
                    ViewCompat.setTransitionName(sharedNames.get(i), viewNames.get(i));
                    ViewCompat.setTransitionName(sharedElements.get(i), outNames.get(i));
                }
            }
        });
    }

    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object transition);

    public abstract void addTarget(Object transition, View view);

    public abstract void addTargets(Object transition, ArrayList<View> views);

    public abstract void removeTargets(Object transition, View view, ArrayList<View> targets);

    public abstract void swapTargets(Object transition, ArrayList<View> inViews, ArrayList<View> outViews);

    public abstract void setEpicenter(Object transition, View focusView);

    public abstract void setEpicenterRect(Object transition, final Rect epicenter);

    /**
     * Leaves epicenter unchanged when ViewCompat.isLaidOut(view) is false.
     */
    public void getBoundsOnScreen(View view, Rect epicenter) {
        // Maps the view's local box through its own matrix and position, then up each View parent,
        // subtracting its scroll and applying its matrix and position, then adds the root's screen
        // location. E.g. a 100×50 view at (10,20) inside a root with scrollY 5 placed on screen at
        // (0,24) becomes (10,20,110,70), then (10,15,110,65), then (10,39,110,89).
        if (!ViewCompat.isLaidOut(view)) {
            return;
        }
        RectF bounds = new RectF();
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            bounds.offset(-parentView.getScrollX(), -parentView.getScrollY());
            parentView.getMatrix().mapRect(bounds);
            bounds.offset(parentView.getLeft(), parentView.getTop());
            parent = parentView.getParent();
        }
        int[] screenLoc = new int[2];
        view.getRootView().getLocationOnScreen(screenLoc);
        bounds.offset(screenLoc[0], screenLoc[1]);
        epicenter.set(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right),
                Math.round(bounds.bottom));
    }

    /**
     * Adds the view and then, level by level, its descendants that have a non-null ViewCompat.getTransitionName name. Only
     * children of views already added are visited, so if the view itself is unnamed nothing is
     * added.
     */
    public static void addTransitionViews(List<View> views, View view) {
        int size = views.size();
        // Only entries present before this call are checked, so a view added earlier makes this a
        // no-op.
        if (containsView(views, view, size)) {
            return;
        }
        if (ViewCompat.getTransitionName(view) != null) {
            views.add(view);
        }
        // Breadth-first scan: the loop bound grows as views are appended, so each newly added
        // group's children are visited in turn.
        for (int i = size; i < views.size(); i++) {
            View child = views.get(i);
            if (child instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) child;
                int childCount = viewGroup.getChildCount();
                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                    View newChild = viewGroup.getChildAt(childIndex);
                    if (!containsView(views, newChild, size) && ViewCompat.getTransitionName(newChild) != null) {
                        views.add(newChild);
                    }
                }
            }
        }
    }

    /**
     * Compares by identity over the first startIndex entries only.
     */
    public static boolean containsView(List<View> views, View view, int startIndex) {
        for (int i = 0; i < startIndex; i++) {
            if (views.get(i) == view) {
                return true;
            }
        }
        return false;
    }

    public abstract void setTargetsToView(Object target, View view, ArrayList<View> targets);

    /**
     * Keeps nulls so each name stays at its view's index, and clears every view's name as it goes.
     */
    public ArrayList<String> captureViewNames(ArrayList<View> views) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0, size = views.size(); i < size; i++) {
            View view = views.get(i);
            names.add(ViewCompat.getTransitionName(view));
            ViewCompat.setTransitionName(view, null);
        }
        return names;
    }

    public abstract Object mergeSharedTransitions(Object transition1, Object transition2, Object transition3);

    public abstract void runTogether(Object sharedElementTransition,
            Object enterTransition, ArrayList<View> enteringViews,
            Object exitTransition, ArrayList<View> exitingViews,
            Object sharedElementsTransition, final ArrayList<View> sharedElements);
}
