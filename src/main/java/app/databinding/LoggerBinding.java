/*
 * Abstract base of ActivityLoggerBinding, holding the three views and three models it binds. In
 * that subclass, the app and account setters trigger a rebind, while the config setter only
 * notifies observers.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.DeviceStatusViewModel;

/** Binding of activity_logger: the log viewer, its lines and its close button. */
public abstract class LoggerBinding extends ViewDataBinding {

    public final CardView cardView;
    public final RecyclerView logList;
    public final AppCompatButton secondaryButton;
    public AppCardModel appViewModel;
    public DeviceStatusViewModel accountViewModel;
    public ConfigListViewModel configViewModel;

    protected LoggerBinding(View root, CardView cardView, RecyclerView logList, AppCompatButton secondaryButton) {
        // Two observable local fields: ActivityLoggerBinding registers the theme LiveData as 0 and
        // the log LiveData as 1.
        super(root, 2);
        this.cardView = cardView;
        this.logList = logList;
        this.secondaryButton = secondaryButton;
    }

    public abstract void setAppViewModel(AppCardModel appViewModel);

    public abstract void setAccountViewModel(DeviceStatusViewModel accountViewModel);

    public abstract void setConfigViewModel(ConfigListViewModel configViewModel);
}
