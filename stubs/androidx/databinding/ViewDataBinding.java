/*
 * STAND-IN for the AndroidX data-binding runtime's ViewDataBinding (the runtime is not served by
 * any registry). Only the members the app's bindings call: it maps a layout's views into the
 * array each binding constructor reads, runs the binding's pass on the main thread, and observes
 * the LiveData a pass registers with the lifecycle owner, calling the binding's field-change hook.
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class ViewDataBinding {

    public static final int SDK_INT = Build.VERSION.SDK_INT;
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View root;
    private final LiveDataListener[] listeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable rebindRunnable = () -> {
        synchronized (this) {
            pendingRebind = false;
        }
        executePendingBindings();
    };
    private final DefaultLifecycleObserver onStartListener = new DefaultLifecycleObserver() {
        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            executePendingBindings();
        }
    };
    private LifecycleOwner lifecycleOwner;
    private boolean pendingRebind;
    private boolean isExecutingPendingBindings;
    private boolean inLiveDataRegisterObserver;

    protected ViewDataBinding(View root, int localFieldCount) {
        this.root = root;
        this.listeners = new LiveDataListener[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Binds with the owner's lifecycle: LiveData is observed with it and pending work runs on ON_START. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) {
            return;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(onStartListener);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(onStartListener);
        }
        for (LiveDataListener listener : listeners) {
            if (listener != null) {
                listener.observe();
            }
        }
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Called when the LiveData registered in slot {@code localFieldId} changes; true asks for a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, int fieldId, Object object);

    /** Schedules a binding pass on the main thread; with an owner not yet started, ON_START runs it. */
    public void requestRebind() {
        if (lifecycleOwner != null
                && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        mainHandler.post(rebindRunnable);
    }

    /** Runs the pending binding pass now (main thread only). */
    public void executePendingBindings() {
        if (isExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        isExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            isExecutingPendingBindings = false;
        }
    }

    /** No property-change callbacks are registered by the app: LiveData observers carry every change. */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Observes {@code liveData} in slot {@code localFieldId}, dropping what the slot observed before. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        LiveDataListener listener = listeners[localFieldId];
        if (liveData == null) {
            if (listener == null) {
                return false;
            }
            listener.stop();
            listeners[localFieldId] = null;
            return true;
        }
        if (listener != null) {
            if (listener.target == liveData) {
                return false;
            }
            listener.stop();
        }
        inLiveDataRegisterObserver = true;
        try {
            listener = new LiveDataListener(localFieldId, liveData);
            listeners[localFieldId] = listener;
            listener.observe();
        } finally {
            inLiveDataRegisterObserver = false;
        }
        return true;
    }

    protected static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    /**
     * Walks the layout and returns its bound views: the root at 0, each {@code binding_N} tag at N,
     * and each view whose id {@code viewsWithIds} lists at the index it gives.
     */
    protected static Object[] mapBindings(View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        int bindingId = root.getResources().getIdentifier("dataBinding", "id", root.getContext().getPackageName());
        mapBindings(root, bindings, viewsWithIds, true, bindingId);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot, int bindingId) {
        if (bindingId != 0 && view.getTag(bindingId) != null) {
            return;
        }
        Object objTag = view.getTag();
        String tag = objTag instanceof String ? (String) objTag : null;
        boolean isBound = false;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscore = tag.lastIndexOf('_');
            int index = underscore > 0 ? parseIndex(tag, underscore + 1) : -1;
            if (index >= 0) {
                put(bindings, index, view);
                isBound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            put(bindings, parseIndex(tag, BINDING_TAG_PREFIX.length()), view);
            isBound = true;
        }
        if (!isBound && viewsWithIds != null && view.getId() > 0) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0) {
                put(bindings, index, view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false, bindingId);
            }
        }
    }

    private static int parseIndex(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void put(Object[] bindings, int index, View view) {
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
    }

    /** One observed LiveData slot. */
    private final class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        final LiveData<?> target;
        LifecycleOwner observedWith;

        LiveDataListener(int localFieldId, LiveData<?> target) {
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        void observe() {
            if (observedWith != null) {
                target.removeObserver(this);
                observedWith = null;
            }
            if (lifecycleOwner != null) {
                observedWith = lifecycleOwner;
                ((LiveData<Object>) target).observe(lifecycleOwner, this);
            }
        }

        void stop() {
            target.removeObserver(this);
            observedWith = null;
        }

        @Override
        public void onChanged(Object value) {
            if (inLiveDataRegisterObserver) {
                return;
            }
            if (onFieldChange(localFieldId, 0, target)) {
                requestRebind();
            }
        }
    }
}
