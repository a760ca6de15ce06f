/*
 * STAND-IN for the AndroidX data-binding runtime's DataBinderMapper (not served): builds the
 * binding of an inflated layout, or returns null for a layout it does not know.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    /** Further mappers asked for layouts this one does not map. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
