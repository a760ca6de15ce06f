/*
 * Binds the configs screen: a card with an app icon and an action icon, a header label, an
 * empty-state text and a RecyclerView of categories. Three LiveData sources are observed: labels
 * in slot 0, the theme in slot 1 and categories in slot 2. Their changes set dirty bits 0x1, 0x2
 * and 0x4 through onFieldChange. Setters store a variable, set its bit and request a rebind.
 * executeBindings clears the bits under the lock and recomputes only the affected groups: empty
 * state and list, colors, labels and, on the first bind, click listeners. The list feeds one
 * ConfigAdapter, reused across binds, whose items are a sorted copy of the categories.
 */
package app.databinding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BindingAdapters;
import callback.ClickHandler;
import callback.ClickListener;
import app.text.HtmlUtils;
import app.labels.LabelMap;
import app.labels.LabelValue;
import app.config.ThemeConfig;
import app.config.ThemeValue;
import sorting.ConfigComparators;
import sorting.SortComparator;
import ui.ColorParser;
import ui.ConfigAdapter;
import util.DrawableUtil;
import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;

import com.andromedavpn.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class ConfigsFragmentBinding extends ConfigsBindingBase implements ClickHandler {

    /**
     * Views found by id: the inner linear layout at index 7 and the scroll view at index 8 of the
     * mapBindings array. They are filled in by the static block at the end of the class, which
     * runs at class initialization before any instance exists.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Dirty bits: 0x1 labels, 0x2 theme, 0x4 categories, 0x10 theme settings, 0x20 app view model,
     * 0x40 config list view model, 0x80 first bind. Bit 0x8 also appears in the masks below. The
     * constructor replaces the initial value with 0x80.
     */
    public long mDirtyFlags = -1L;
    public final TextView mEmptyText;
    public final ClickListener mCardClickListener;
    public final ClickListener mActionClickListener;

    public ConfigsFragmentBinding(View root) {
        // Nine slots: 0 root layout, 1 card, 2 app icon, 3 header label, 4 action icon, 5 empty
        // text, 6 category list, and 7 and 8 from sViewsWithIds.
        this(root, ViewDataBinding.mapBindings(root, 9, sViewsWithIds));
    }

    private ConfigsFragmentBinding(View root, Object[] all) {
        super(root, (ImageView) all[2], (ImageView) all[4], (CardView) all[1],
                (NestedScrollView) all[8], (RecyclerView) all[6], (TextView) all[3]);

        appIcon.setTag(null);
        actionIcon.setTag(null);
        card.setTag(null);
        ((LinearLayout) all[0]).setTag(null);
        this.mEmptyText = (TextView) all[5];
        mEmptyText.setTag(null);
        categoryList.setTag(null);
        chooseLabel.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Ids 1 and 2 tell the two icons apart when a click reaches handleClick.
        mCardClickListener = new ClickListener(this, 1);
        mActionClickListener = new ClickListener(this, 2);

        synchronized (this) {
            // Only the first-bind bit is set, and it lies in every mask below, so the first pass
            // fills every view and attaches the listeners.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        // Variables
        ConfigViewModel configViewModel = this.configViewModel;
        DeviceStatusViewModel themeSettings = this.themeSettings;
        AppCardModel appViewModel = this.appViewModel;
        ConfigListViewModel vm = this.configListViewModel;

        // Observa el LiveData de categorías
        LiveData observable = null;
        List categories = null;
        int visibility;

        // Covers bits 0x4, 0x8, 0x10, 0x20 and 0x80. The categories are re-read when they change
        // or on the first bind. They are also re-read when the theme settings or the app view
        // model is replaced, because a newly built adapter takes both of those.
        if ((flags & 0xbcL) != 0L) {
            if (configViewModel != null) {
                observable = configViewModel.getCategories();
            }
            // This registers the categories LiveData as observed slot 2. A change there comes back
            // through onFieldChange() as bit 0x4.
            updateLiveDataRegistration(2, observable);
            if (observable != null) {
                categories = (List) observable.getValue();
            }

            long mask = flags & 0x8cL;
            if (mask != 0L) {
                // For example, three categories hide the empty text (GONE), while a null or empty
                // list shows it (VISIBLE).
                boolean isEmpty = (categories == null || categories.size() == 0);
                if (mask != 0L) flags |= isEmpty ? 512L : 256L;
                visibility = isEmpty ? View.VISIBLE : View.GONE;
            } else {
                // These fallbacks are never applied. Visibility is set only under mask 0x8c, which
                // lies inside 0xbc and inside the mask tested above, so the computed value is
                // always the one used.
                visibility = View.VISIBLE;
            }
        } else {
            visibility = View.VISIBLE;
        }

        // Colores
        int iconColor = 0, cardColor = 0, textColor = 0, chooseLabelTextColor = 0;
        if ((flags & 0xbeL) != 0L) {
            // Colors are recomputed only for the theme value, the app view model, or the first
            // bind. In the other cases all four stay 0, but they are not applied either, since the
            // views are updated under the same mask.
            if ((flags & 0xa2L) != 0L) {
                LiveData themeConfigLiveData = null;
                if (appViewModel != null) {
                    themeConfigLiveData = appViewModel.getThemeConfig();
                }
                updateLiveDataRegistration(1, themeConfigLiveData);

                ThemeConfig themeConfig = (themeConfigLiveData != null) ? (ThemeConfig) themeConfigLiveData.getValue() : null;

                ThemeValue iconVal = null, cardVal = null, textVal = null;
                if (themeConfig != null) {
                    iconVal = themeConfig.getValue("APP_ICON_COLOR");
                    cardVal = themeConfig.getValue("APP_CARD_CONFIG_COLOR");
                    textVal = themeConfig.getValue("APP_TEXT_COLOR");
                }
                String iconColorStr = (iconVal != null) ? (String) iconVal.value : null;
                String cardColorStr = (cardVal != null) ? (String) cardVal.value : null;
                String textColorStr = (textVal != null) ? (String) textVal.value : null;

                // Icon and empty-text colors fall back to white when the theme lacks them. The
                // card color and the header color are parsed with no default, and the header uses
                // the same text color string as the empty text.
                iconColor = ColorParser.parseColorOrDefault(iconColorStr, "#FFFFFF");
                cardColor = ColorParser.parseColor(cardColorStr);
                textColor = ColorParser.parseColorOrDefault(textColorStr, "#FFFFFF");
                chooseLabelTextColor = ColorParser.parseColor(textColorStr);
            }
        }

        // Etiquetas
        long labelMask = flags & 0xc1L;
        Spanned notFoundLabel = null;
        Spanned chooseConfigLabel = null;
        if (labelMask != 0L) {
            LiveData labelLiveData = null;
            if (vm != null) {
                labelLiveData = vm.labelLive;
            }
            updateLiveDataRegistration(0, labelLiveData);

            LabelMap labelsMap = (labelLiveData != null) ? (LabelMap) labelLiveData.getValue() : null;
            LabelValue notFoundLabelValue = null, chooseLabelValue = null;
            if (labelsMap != null) {
                // Each lookup passes the localized string resource along with the key. When the
                // map itself is missing, both labels stay null and are passed on as null.
                notFoundLabelValue = labelsMap.getLabel("LBL_CONFIGS_NOT_FOUND", mEmptyText.getResources().getString(R.string.configs_not_found));
                chooseLabelValue = labelsMap.getLabel("LBL_CHOOSE_CONFIG", chooseLabel.getResources().getString(R.string.configurations));
            }
            if (notFoundLabelValue != null) {
                String text = notFoundLabelValue.text;
                // The label text is turned into a Spanned through HtmlUtils, so markup in a label
                // is rendered rather than shown as text.
                notFoundLabel = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            }
            if (chooseLabelValue != null) {
                String text = chooseLabelValue.text;
                chooseConfigLabel = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            }
        }

        // Listeners
        if ((flags & 0x80L) != 0L) {
            // The listeners never change, so they are attached once, on the first bind.
            appIcon.setOnClickListener(mCardClickListener);
            actionIcon.setOnClickListener(mActionClickListener);
        }

        // Actualiza UI
        if ((flags & 0xa2L) != 0L) {
            // Both icons get the same icon color.
            BindingAdapters.tintImage(this.appIcon, iconColor);
            BindingAdapters.tintImage(this.actionIcon, iconColor);
            card.setCardBackgroundColor(cardColor);
            mEmptyText.setTextColor(textColor);
            chooseLabel.setTextColor(chooseLabelTextColor);
        }
        if (labelMask != 0L) {
            m1.TextViewAdapters.setText(mEmptyText, notFoundLabel);
            m1.TextViewAdapters.setText(this.chooseLabel, chooseConfigLabel);
        }
        if ((flags & 0x8cL) != 0L) {
            mEmptyText.setVisibility(visibility);
        }
        if ((flags & 0xbcL) != 0L) {
            RecyclerView recyclerView = this.categoryList;

            // Primero intentamos actualizar el adapter existente
            boolean updated = false;
            {
                // When an adapter already exists, it is refilled and refreshed in place and keeps
                // the view models it was constructed with.
                ConfigAdapter existing = (ConfigAdapter) recyclerView.getAdapter();
                if (existing != null) {
                    // Rellenamos y ordenamos el ArrayList interno y disparamos el refresh
                    ArrayList items = existing.items;
                    items.clear();
                    // A null list (no config model, or its LiveData has no value) leaves it empty.
                    if (categories != null) items.addAll(categories);
                    // The sort runs on the adapter's own copy, so the list held by the categories
                    // LiveData keeps its order.
                    java.util.Collections.sort(items, new SortComparator(ConfigComparators.CATEGORY_ORDER, 0));
                    existing.notifyDataSetChanged();
                    updated = true;
                }
            }

            // Si no había adapter, creamos uno nuevo
            if (!updated) {
                // Only a pass that finds no adapter builds one, using the three view models
                // present at that moment.
                ConfigAdapter newAdapter = new ConfigAdapter(
                        appViewModel,
                        configViewModel,
                        themeSettings
                );
                ArrayList items = newAdapter.items;
                items.clear();
                if (categories != null) items.addAll(categories);
                java.util.Collections.sort(items, new SortComparator(ConfigComparators.CATEGORY_ORDER, 0));
                recyclerView.setAdapter(newAdapter);
            }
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
        // localId matches the slot numbers passed to updateLiveDataRegistration(): 0 is labels, 1 is the theme and 2 is
        // categories. Only field 0, the whole value, marks the binding dirty.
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
            case 2:
                return onStatusChanged(fieldId);
            default:
                return false;
        }
    }

    @Override
    public final void setAppViewModel(AppCardModel appViewModel) {
        this.appViewModel = appViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        // The argument to notifyPropertyChanged() is the binding variable id. It notifies property listeners before
        // requestRebind() schedules a rebind.
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public final void setThemeSettings(DeviceStatusViewModel themeSettings) {
        this.themeSettings = themeSettings;
        synchronized (this) {
            // Theme settings feed only the list mask and are used only when a new adapter is
            // built, so a later value reaches the screen only through a new adapter.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public final void setConfigListViewModel(ConfigListViewModel configListViewModel) {
        this.configListViewModel = configListViewModel;
        synchronized (this) {
            // Bit 0x40 makes the next pass read labels from the new model's labelLive.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(10);
        requestRebind();
    }

    @Override
    public final void handleClick(int id) {
        // Id 1, the app icon, uses the app view model's iconRes, and id 2, the action icon, uses
        // the config view model's. A missing model makes the click do nothing, and any other id is
        // ignored.
        switch (id) {
            case 1: {
                AppCardModel appViewModel = this.appViewModel;
                if (appViewModel != null) {
                    DrawableUtil.loadIcon(null, appViewModel.iconRes);
                }
                break;
            }
            case 2: {
                ConfigViewModel configViewModel = this.configViewModel;
                if (configViewModel != null) {
                    DrawableUtil.loadIcon(null, configViewModel.iconRes);
                }
                break;
            }
        }
    }

    /**
     * Handles the theme LiveData in slot 1. Field 0 sets bit 0x2, so the next pass recomputes and
     * applies the colors.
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

    /**
     * Handles the categories LiveData in slot 2. Field 0 sets bit 0x4, which re-reads the list and
     * the empty-state visibility.
     */
    public final boolean onStatusChanged(int id) {
        if (id == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    static {
        // Runs at class initialization, so the table is filled before the first constructor calls
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout, 7);
        sViewsWithIds.put(R.id.nestedScrollView, 8);
    }
}
