/*
 * Binds one category card: its title, the card's background tint from the category's color string,
 * the title's text color from the theme, and a nested RecyclerView of the category's configs in
 * sorted order. Setters store a variable, set its dirty bit in mDirtyFlags and request a rebind. A
 * change in the observed theme LiveData comes back through onFieldChange as bit 0x1.
 * executeBindings takes and clears the dirty bits under the lock, then recomputes and applies only
 * the groups whose bits are set, and bit 0x40 makes every group run once after construction.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import model.ConfigCategory;
import app.config.ThemeConfig;
import app.config.ThemeValue;
import sorting.ConfigComparators;
import sorting.SortComparator;
import ui.CategoryAdapter;
import ui.ColorParser;
import app.status.AppCardModel;
import app.status.ConfigViewModel;

import com.andromedavpn.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class CategoryItemBinding extends CategoryBindingBase {

    /**
     * Maps the card's view id to index 4, so mapBindings also records that view in the array it
     * returns.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cardCategory, 4);
    }

    /**
     * Dirty bits: 0x1 theme value changed, 0x4 app view model set, 0x8 category set, 0x20 config
     * view model set, 0x40 first bind. The constructor replaces the initial all-ones value with
     * 0x40.
     */
    public long mDirtyFlags = -1L;
    public final LinearLayout mCardLayout;

    public CategoryItemBinding(View root) {
        // Five slots: 0 is the root layout, 1 the card layout, 2 the title, 3 the config list and
        // 4 the card found by its id.
        this(root, ViewDataBinding.mapBindings(root, 5, sViewsWithIds));
    }

    private CategoryItemBinding(View root, Object[] objs) {
        super(root, (TextView) objs[2], (RecyclerView) objs[3]);

        title.setTag(null);
        configList.setTag(null);
        ((LinearLayout) objs[0]).setTag(null);
        this.mCardLayout = (LinearLayout) objs[1];
        this.mCardLayout.setTag(null);

        // Stores this binding on the root view under R.id.dataBinding, so the binding can be
        // looked up from the view.
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Only the first-bind bit is set, and it lies in every mask below, so the first
            // executeBindings fills every view.
            mDirtyFlags = 0x40L;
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

        AppCardModel appCardViewModel = this.appViewModel;
        ConfigCategory category = this.category;
        ConfigViewModel configViewModel = this.configViewModel;

        // ────────────────────────────────────────────────
        // 1) Color del texto a partir de la ThemeConfig
        // ────────────────────────────────────────────────
        int textColor = 0;

        // The first mask contains every bit of the second, so this runs when the theme value
        // changed, the app view model was set, or on the first bind. For example, setCategory
        // alone (0x8) skips it and the title keeps its current color.
        if ((flags & 0x6dL) != 0L && (flags & 0x45L) != 0L) {
            LiveData liveTheme = null;
            if (appCardViewModel != null) {
                liveTheme = appCardViewModel.getThemeConfig();
            }
            // Registers the theme LiveData as slot 0. Its changes return through onFieldChange() as bit 0x1.
            updateLiveDataRegistration(0, liveTheme);

            ThemeConfig theme = (liveTheme != null) ? (ThemeConfig) liveTheme.getValue() : null;

            ThemeValue textTv = null;
            if (theme != null) {
                textTv = theme.getValue("APP_TEXT_COLOR");
            }

            String textHex = (textTv != null) ? (String) textTv.value : null;
            textColor = ColorParser.parseColor(textHex);
        }

        // ────────────────────────────────────────────────
        // 2) Título y color de la categoría, y lista ordenada de configs
        // ────────────────────────────────────────────────
        String titleText = null;
        int cardLayoutTint = 0;
        List configToPass = null;

        // Covers bits 0x4, 0x8, 0x20 and 0x40. The list is rebuilt when any of the three variables
        // changes or on the first bind, but not when only the theme value changes.
        long listMask = flags & 0x6cL;
        if (listMask != 0L) {

            // Title and tint are read only for a category change or the first bind. Otherwise
            // titleText stays null, but it is not applied below either.
            if ((flags & 0x48L) != 0L) {
                String categoryColorString = null;
                if (category != null) {
                    categoryColorString = category.color;
                    titleText = category.title;
                }
                cardLayoutTint = Color.parseColor(categoryColorString);
            }

            if (category != null) {
                // Se ordena la lista de la categoría en su sitio
                List unsorted = category.configs;
                java.util.Collections.sort(unsorted, new SortComparator(ConfigComparators.CONFIG_ORDER, 1));
                // configToPass is the very list object that was just sorted, so the adapter
                // receives the category's configs in that order.
                configToPass = category.configs;
            }
        }

        // ────────────────────────────────────────────────
        // 3) Aplicamos los valores a las vistas
        // ────────────────────────────────────────────────
        if ((flags & 0x48L) != 0L) {
            m1.TextViewAdapters.setText(title, titleText);

            // setBackgroundTintList exists from API 21, so on older devices the card keeps its own
            // background.
            if (ViewDataBinding.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mCardLayout.setBackgroundTintList(ColorStateList.valueOf(cardLayoutTint));
            }
        }

        if ((flags & 0x45L) != 0L) {
            title.setTextColor(textColor);
        }

        if (listMask != 0L) {
            RecyclerView rv = configList;

            boolean updated = false;
            // With an adapter already attached, only its items and category are replaced before a
            // full refresh. The adapter keeps the view models it was created with.
            CategoryAdapter existing = (CategoryAdapter) rv.getAdapter();
            if (existing != null) {
                ArrayList items = existing.items;
                items.clear();
                // addAll copies the element references into the adapter's own list, so later
                // changes to the category's list reach the adapter only on the next bind.
                items.addAll(configToPass);
                existing.category = category;
                existing.notifyDataSetChanged();
                updated = true;
            }

            if (!updated) {
                // The adapter is built only on the first pass that finds none, using the view
                // models present at that moment.
                CategoryAdapter newAdapter = new CategoryAdapter(appCardViewModel, configViewModel);
                ArrayList items = newAdapter.items;
                items.clear();
                items.addAll(configToPass);
                newAdapter.category = category;
                rv.setAdapter(newAdapter);
            }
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
        // Only slot 0, the theme, is observed here, and field 0 stands for the LiveData value as a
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
    public final void setAppViewModel(AppCardModel appViewModel) {
        this.appViewModel = appViewModel;
        synchronized (this) {
            // Notifies property listeners under id 1, then schedules the rebind that picks up bit
            // 0x4.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public final void setCategory(ConfigCategory category) {
        this.category = category;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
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
}
