/*
 * Binds one log line: a TextView shows the entry as "[HH:mm:ss] message" rendered from HTML,
 * colored with the theme's text color or, when the theme has none, white from resources. Setting
 * the log entry sets bit 0x2, setting the app view model sets 0x4, and a change in the observed
 * theme LiveData sets 0x1 through onFieldChange. executeBindings clears the bits under the lock.
 * It rebuilds the text for 0x2 or the first bind (0x8), and the color for 0x1, 0x4 or 0x8.
 */
package app.databinding;

import android.os.Build;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import helpers.ResourceColors;
import app.logs.LogEntry;
import app.config.ThemeConfig;
import app.config.ThemeValue;
import ui.ColorParser;
import app.status.AppCardModel;

import com.andromedavpn.pro.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogItemBinding extends LogBindingBase {

    /**
     * The constructor replaces this with 0x8. Bits 0x10 and 0x20 are set only on the local copy
     * inside executeBindings, to record whether the theme supplied a color.
     */
    public long mDirtyFlags = -1L;

    public LogItemBinding(View root) {
        // Two slots: 0 is the root layout and 1 is the log text view.
        this(root, ViewDataBinding.mapBindings(root, 2, null));
    }

    private LogItemBinding(View root, Object[] objs) {
        super(root, (TextView) objs[1]);

        ((LinearLayout) objs[0]).setTag(null);
        tvText.setTag(null);

        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        // —– Pasamos el snapshot de las flags —–
        long localDirtyFlags;
        synchronized (this) {
            localDirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        LogEntry logEntry = this.logEntry;
        AppCardModel viewModel = this.appViewModel;

        // —– Texto del log: "[HH:mm:ss] mensaje" interpretado como HTML —–
        Spanned logEntryTextResult;
        // Covers bits 0x2 and 0x8. Without an entry the text is set to null.
        if ((localDirtyFlags & 0xaL) != 0L && logEntry != null) {
            Spanned result;
            try {
                String format = logEntry.format;
                // Date reads the timestamp as milliseconds since the epoch. SimpleDateFormat uses
                // the default time zone, and Locale.ROOT keeps the output independent of the
                // device language.
                String timeStr = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date(logEntry.timestamp));
                String res = String.format(format, logEntry.args);
                // For example, format "Connected to %s" with argument "server" at 14:05:09 gives
                // "[14:05:09] Connected to server". That string is then parsed as HTML, so tags in
                // the message become formatting.
                result = app.text.HtmlUtils.fromHtml(String.format("[%s] %s", timeStr, res));
            } catch (Exception e) {
                // Si el formateo falla se muestra el mensaje de la excepción
                String message = e.getMessage();
                // A format string that does not fit its arguments makes String.format throw and
                // lands here, and a null exception message becomes empty text.
                result = app.text.HtmlUtils.fromHtml(message == null ? "" : message);
            }
            logEntryTextResult = result;
        } else {
            logEntryTextResult = null;
        }

        // —– Color del texto desde el tema —–
        boolean logEntryColor;
        String themeTextColor;
        long themeMask = localDirtyFlags & 0xdL;
        if (themeMask != 0L) {
            LiveData liveTheme = (viewModel != null) ? viewModel.getThemeConfig() : null;
            updateLiveDataRegistration(0, liveTheme);
            ThemeConfig theme = (liveTheme != null) ? (ThemeConfig) liveTheme.getValue() : null;
            ThemeValue textValue = (theme != null) ? theme.getValue("APP_TEXT_COLOR") : null;
            themeTextColor = (textValue != null) ? (String) textValue.value : null;
            // True only when the theme holds APP_TEXT_COLOR. Bit 0x20 then marks that the parsed
            // theme color is used, and 0x10 marks that the fallback is used.
            logEntryColor = themeTextColor != null;
            if (themeMask != 0L) {
                localDirtyFlags |= logEntryColor ? 0x20L : 0x10L;
            }
        } else {
            logEntryColor = false;
            themeTextColor = null;
        }

        // Bit 0x20 is set only when themeTextColor is non-null, so the string is parsed only when
        // the theme supplied one.
        int themeColor = (localDirtyFlags & 0x20L) != 0L ? ColorParser.parseColor(themeTextColor) : 0;

        // Sin color en el tema se usa el blanco de los recursos
        int logEntryColorResult = 0;
        long colorMask = 0xdL & localDirtyFlags;
        if (colorMask != 0L) {
            if (logEntryColor) {
                logEntryColorResult = themeColor;
            } else {
                TextView text = this.tvText;
                // API 23 and later read the color through ResourceColors with the view's context,
                // while older versions use Resources.getColor.
                logEntryColorResult = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? ResourceColors.getWhite(text.getContext())
                        : text.getResources().getColor(R.color.white);
            }
        }

        if ((localDirtyFlags & 0xaL) != 0L) {
            m1.TextViewAdapters.setText(this.tvText, logEntryTextResult);
        }
        if (colorMask != 0L) {
            this.tvText.setTextColor(logEntryColorResult);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int localId, int fieldId, Object observable) {
        boolean changed = false;
        // Only slot 0, the theme, is observed, and field 0 stands for the LiveData value as a
        // whole.
        if (localId != 0) return false;
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void setLogEntry(LogEntry logEntry) {
        this.logEntry = logEntry;
        synchronized (this) {
            // Bit 0x2 rebuilds only the text, and the color stays until the theme or the app view
            // model changes.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }

    @Override
    public final void setAppViewModel(AppCardModel appViewModel) {
        this.appViewModel = appViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

}
