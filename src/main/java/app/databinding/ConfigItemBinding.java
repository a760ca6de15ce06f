/*
 * Binds one config row: texts and an image, a mark icon shown only when this config is the
 * selected one, theme colors, a subtitle whose visibility follows a theme flag, and a background
 * tint from the category color. Two LiveData sources are observed. The selected item in slot 0
 * sets bit 0x1, and the theme in slot 1 sets bit 0x2 through onConfigChanged. Each of the four
 * setters sets one dirty bit and requests a rebind. executeBindings clears the bits under the lock
 * and redoes only the groups they touch. A click on the container goes through mClickListener to
 * handleClick, which asks the config view model to select this config by id.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import adapters.BindingAdapters;
import callback.ClickHandler;
import callback.ClickListener;
import model.ConfigCategory;
import app.config.ConfigItem;
import app.config.ThemeConfig;
import app.config.ThemeValue;
import ui.ColorParser;
import app.status.AppCardModel;
import app.status.ConfigViewModel;

import com.andromedavpn.pro.R;

public final class ConfigItemBinding extends ConfigItemBindingBase implements ClickHandler {

    /**
     * Dirty bits: 0x1 selection changed, 0x2 theme changed, 0x4 config item, 0x8 app view model,
     * 0x10 category, 0x20 config view model, 0x40 first bind. The constructor replaces the initial
     * value with 0x40.
     */
    public long mDirtyFlags = -1L;
    /**
     * Created with id 1 and attached to the container on the first bind; its clicks come back to
     * handleClick.
     */
    public final ClickListener mClickListener;

    public ConfigItemBinding(View root) {
        // Seven slots, none found by id: 0 root, 1 container, 2 image, 3 title, 4 description, 5
        // subtitle, 6 icon.
        this(root, ViewDataBinding.mapBindings(root, 7, null));
    }

    private ConfigItemBinding(View root, Object[] objs) {
        super(
                root,
                (LinearLayout) objs[1],     // LinearLayout container
                (ImageView) objs[6],        // ImageView icon
                (TextView) objs[4],         // TextView description
                (ImageView) objs[2],        // ImageView image
                (TextView) objs[5],         // TextView subtitle
                (TextView) objs[3]          // TextView title
        );

        this.container.setTag(null);
        this.icon.setTag(null);
        this.description.setTag(null);
        this.image.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        ((LinearLayout) objs[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        this.mClickListener = new ClickListener(this, 1);

        synchronized (this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * The id is not checked. If either the item or the config view model is missing, a click does
     * nothing; otherwise the item's id goes to selectConfig.
     */
    @Override
    public final void handleClick(int id) {
        ConfigItem configItem = this.configItem;
        ConfigViewModel configViewModel = this.configViewModel;
        if (configViewModel != null && configItem != null) {
            configViewModel.selectConfig(configItem.id);
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        ConfigItem configItem = this.configItem;
        AppCardModel viewModel = this.appViewModel;
        ConfigCategory category = this.category;
        ConfigViewModel configViewModel = this.configViewModel;

        // ────────────────────────────────────────────────
        // 1) Textos del config y visibilidad del icono de selección
        // ────────────────────────────────────────────────
        String nameVal = null;
        String textVal = null;
        String configIdText = null;
        String subtitleUrl = null;
        int iconVisibility = 0;

        // Bits 0x1, 0x4, 0x20 and 0x40. The selection is rechecked when the selected item, this
        // item or the config view model changes. The texts are read only when the item itself
        // changes or on the first bind.
        long selectionMask = flags & 0x65L;
        if (selectionMask != 0L) {
            if ((flags & 0x44L) != 0L && configItem != null) {
                // getName() feeds the subtitle, the name field feeds the title, description feeds
                // the description and iconUrl is loaded into the image, as applied in the last
                // block.
                nameVal = configItem.getName();
                textVal = configItem.description;
                configIdText = configItem.name;
                subtitleUrl = configItem.iconUrl;
            }

            // A missing item and a missing selection both count as id 0 in the comparison below.
            int configIdLocal = (configItem != null) ? configItem.id : 0;

            LiveData observeSelected = (configViewModel != null) ? configViewModel.getSelectedItem() : null;
            // Slot 0 is the selected-item LiveData, and slot 1 below is the theme. The cases in
            // onFieldChange() follow the same order.
            updateLiveDataRegistration(0, observeSelected);
            ConfigItem dataBSelected = (observeSelected != null) ? (ConfigItem) observeSelected.getValue() : null;

            // El icono se muestra solo si este config es el seleccionado
            boolean isSelected = (configIdLocal == (dataBSelected != null ? dataBSelected.id : 0));
            if (selectionMask != 0L) {
                flags |= isSelected ? 256L : 128L;
            }
            iconVisibility = isSelected ? View.VISIBLE : View.GONE;
        }

        // ────────────────────────────────────────────────
        // 2) Colores del tema y visibilidad del modo de conexión
        // ────────────────────────────────────────────────
        int barColor = 0;
        int hexBarColor = 0;
        int modeVisibility = 0;

        // Bits 0x2, 0x8 and 0x40: colors and subtitle visibility are recomputed when the theme
        // value changes, the app view model is replaced, or on the first bind.
        long themeMask = flags & 0x4aL;
        if (themeMask != 0L) {
            LiveData observeTheme = (viewModel != null) ? viewModel.getThemeConfig() : null;
            updateLiveDataRegistration(1, observeTheme);
            ThemeConfig themeDataB = (observeTheme != null) ? (ThemeConfig) observeTheme.getValue() : null;

            ThemeValue hexBarColorObj = null;
            ThemeValue titleHex = null;
            ThemeValue showModeValue = null;
            if (themeDataB != null) {
                hexBarColorObj = themeDataB.getValue("APP_ICON_COLOR");
                titleHex = themeDataB.getValue("APP_TEXT_COLOR");
                showModeValue = themeDataB.getBooleanValue("APP_SHOW_CONNECTION_MODE");
            }

            String hexBar = (hexBarColorObj != null) ? (String) hexBarColorObj.value : null;
            String barHex = (titleHex != null) ? (String) titleHex.value : null;
            Boolean showMode = (showModeValue != null) ? (Boolean) showModeValue.value : null;

            // The icon tint falls back to white when the theme has no icon color. The text color
            // string is parsed without a default.
            barColor = ColorParser.parseColorOrDefault(hexBar, "#FFFFFF");
            hexBarColor = ColorParser.parseColor(barHex);

            // safeUnbox turns a missing flag into false, so the subtitle is shown only when
            // APP_SHOW_CONNECTION_MODE holds an explicit true.
            boolean hideMode = !ViewDataBinding.safeUnbox(showMode);
            if (themeMask != 0L) {
                flags |= hideMode ? 1024L : 512L;
            }
            modeVisibility = hideMode ? View.GONE : View.VISIBLE;
        }

        // ────────────────────────────────────────────────
        // 3) Color de fondo según la categoría
        // ────────────────────────────────────────────────
        long categoryMask = flags & 0x50L;
        // Bits 0x10 and 0x40: the category's color string is parsed only when the category changed
        // or on the first bind.
        int catColorVal = categoryMask != 0L ? Color.parseColor(category != null ? category.color : null) : 0;
        // The tint call needs API 21, so on older devices the container keeps its own background.
        if (categoryMask != 0L && ViewDataBinding.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            container.setBackgroundTintList(ColorStateList.valueOf(catColorVal));
        }

        // ────────────────────────────────────────────────
        // 4) Aplicamos los valores a las vistas
        // ────────────────────────────────────────────────
        if ((flags & 0x40L) != 0L) {
            // The listener never changes for the life of the binding, so it is attached once, on
            // the first bind.
            BindingAdapters.setOnClick(container, mClickListener);
        }
        if ((flags & 0x65L) != 0L) {
            icon.setVisibility(iconVisibility);
        }
        if ((flags & 0x4aL) != 0L) {
            // Description, subtitle and title share one text color, while the icon gets the
            // separate icon color.
            BindingAdapters.tintImage(icon, barColor);
            description.setTextColor(hexBarColor);
            subtitle.setTextColor(hexBarColor);
            subtitle.setVisibility(modeVisibility);
            title.setTextColor(hexBarColor);
        }
        if ((flags & 0x44L) != 0L) {
            m1.TextViewAdapters.setText(description, textVal);
            BindingAdapters.loadImage(image, subtitleUrl);
            m1.TextViewAdapters.setText(subtitle, nameVal);
            m1.TextViewAdapters.setText(title, configIdText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any dirty bit is set, including the first-bind bit before the first pass.
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int localId, int fieldId, Object observable) {
        boolean changed = false;
        // The slot numbers match the updateLiveDataRegistration calls: 0 is the selected item and
        // 1 is the theme. Any other slot is ignored.
        switch (localId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                        changed = true;
                    }
                }
                return changed;
            case 1:
                return onConfigChanged(fieldId);
        }
        return false;
    }

    @Override
    public final void setConfigItem(ConfigItem configItem) {
        this.configItem = configItem;
        synchronized (this) {
            // Bit 0x4 refreshes both the texts and the selection check for the new item.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public final void setAppViewModel(AppCardModel appViewModel) {
        this.appViewModel = appViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public final void setCategory(ConfigCategory category) {
        this.category = category;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    @Override
    public final void setConfigViewModel(ConfigViewModel configViewModel) {
        this.configViewModel = configViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    /**
     * Handles the theme LiveData in slot 1. Field 0 sets bit 0x2, so the next pass recomputes the
     * colors and the subtitle visibility.
     */
    public final boolean onConfigChanged(int id) {
        if (id == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

}
