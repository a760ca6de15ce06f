/*
 * Abstract binding for one log line: a single TextView, plus the LogEntry and app model that a
 * subclass sets through the abstract setters.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.logs.LogEntry;
import app.status.AppCardModel;

/** Binding of item_logger: one log line. */
public abstract class LogBindingBase extends ViewDataBinding {

    public final TextView tvText;
    public LogEntry logEntry;
    public AppCardModel appViewModel;

    protected LogBindingBase(View root, TextView tvText) {
        // One observable local field, id 0.
        super(root, 1);
        this.tvText = tvText;
    }

    public abstract void setLogEntry(LogEntry logEntry);

    public abstract void setAppViewModel(AppCardModel appViewModel);
}
