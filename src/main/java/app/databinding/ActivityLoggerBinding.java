/*
 * Concrete binding for the log viewer. The constructor takes the four views mapped from the
 * layout, sets the first-bind bit and requests a rebind. Model setters and LiveData changes OR
 * bits into mDirtyFlags. executeBindings takes those bits and clears them under the lock. It then
 * reapplies the theme colours and refills the log list only when the bits that feed each of them
 * are set.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BindingAdapters;
import app.config.ThemeConfig;
import app.logs.LogEntry;
import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.DeviceStatusViewModel;
import ui.ColorParser;
import ui.LogAdapter;

import com.andromedavpn.pro.R;

import java.util.List;

/** Shows the connection log (slot 1) in the theme's dialog colours (slot 0). */
public final class ActivityLoggerBinding extends LoggerBinding {

    /**
     * Dirty bits: 0x1 is the theme LiveData, 0x2 the log LiveData, 0x8 the app model, 0x10 the
     * account model and 0x40 the first bind.
     */
    public long mDirtyFlags = -1L;

    public ActivityLoggerBinding(View root) {
        this(root, mapBindings(root, 4, null));
    }

    private ActivityLoggerBinding(View root, Object[] bindings) {
        super(root, (CardView) bindings[1], (RecyclerView) bindings[2], (AppCompatButton) bindings[3]);
        ((LinearLayout) bindings[0]).setTag(null);
        cardView.setTag(null);
        logList.setTag(null);
        secondaryButton.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Only the first-bind bit is set, and both masks in executeBindings include it, so the
            // first pass fills both the colours and the logs.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Only fieldId 0 changes of local fields 0 and 1, the two registered LiveData, are
        // accepted. Everything else returns false and leaves the flags untouched.
        if (fieldId != 0 || localFieldId > 1) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    public void setAppViewModel(AppCardModel appViewModel) {
        this.appViewModel = appViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void setAccountViewModel(DeviceStatusViewModel accountViewModel) {
        this.accountViewModel = accountViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public void setConfigViewModel(ConfigListViewModel configViewModel) {
        this.configViewModel = configViewModel;
        // Sets no dirty bit and requests no rebind; observers are only notified.
        notifyPropertyChanged(10);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits for the next pass instead of being wiped.
            flags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AppCardModel appModel = appViewModel;
        // 0x49 covers the first bind, the app model and the theme. For example, setAppViewModel
        // sets 0x8, and 0x8 & 0x49 is nonzero, so the colours are reapplied.
        if ((flags & 0x49L) != 0L) {
            LiveData<ThemeConfig> themeLive = appModel != null ? appModel.getThemeConfig() : null;
            // Registering again, even with null, moves local field 0 off the previous model's
            // theme LiveData.
            updateLiveDataRegistration(0, themeLive);
            ThemeConfig theme = themeLive != null ? themeLive.getValue() : null;
            String background = theme != null ? (String) theme.getString("APP_DIALOG_BACKGROUND_COLOR").value : null;
            String button = theme != null ? (String) theme.getString("APP_BUTTON_COLOR").value : null;
            String text = theme != null ? (String) theme.getString("APP_TEXT_COLOR").value : null;
            cardView.setCardBackgroundColor(ColorParser.parseColor(background));
            // Missing theme values fall back to these literals. The card colour has no fallback
            // here and is whatever ColorParser.parseColor returns for null.
            BindingAdapters.setButtonTint(secondaryButton, ColorParser.parseColorOr(button, "#1d242e73"));
            secondaryButton.setTextColor(ColorParser.parseColorOr(text, "#FFFFFF"));
        }
        // 0x5a covers the first bind, the app model, the account model and the log list. The app
        // model is included because the adapter receives it as well.
        if ((flags & 0x5aL) != 0L) {
            LiveData<List<LogEntry>> logsLive = accountViewModel != null ? accountViewModel.getLogEntries() : null;
            updateLiveDataRegistration(1, logsLive);
            List<LogEntry> logs = logsLive != null ? logsLive.getValue() : null;
            // The adapter is created on the first pass only; later passes just hand it new
            // entries.
            LogAdapter adapter = (LogAdapter) logList.getAdapter();
            if (adapter == null) {
                adapter = new LogAdapter();
                logList.setAdapter(adapter);
            }
            adapter.setEntries(logs, appModel);
        }
    }
}
