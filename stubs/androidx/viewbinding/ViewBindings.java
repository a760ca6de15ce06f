/*
 * STAND-IN for AndroidX View Binding's runtime helper, which no registry here serves: the one
 * member the app calls.
 */
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {

    private ViewBindings() {
    }

    /** The view with [id] below [rootView], or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        View view = rootView.findViewById(id);
        return view == rootView ? null : (T) view;
    }
}
