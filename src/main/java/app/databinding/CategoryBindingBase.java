/*
 * Abstract binding for one category card: a title, a RecyclerView for the category's configs, and
 * three model fields the subclass fills through the abstract setters.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.status.AppCardModel;
import app.status.ConfigViewModel;
import model.ConfigCategory;

/** Binding of item_category: a category card with its configs. */
public abstract class CategoryBindingBase extends ViewDataBinding {

    public final TextView title;
    public final RecyclerView configList;
    public AppCardModel appViewModel;
    public ConfigCategory category;
    public ConfigViewModel configViewModel;

    protected CategoryBindingBase(View root, TextView title, RecyclerView configList) {
        // One observable local field, id 0.
        super(root, 1);
        this.title = title;
        this.configList = configList;
    }

    public abstract void setAppViewModel(AppCardModel appViewModel);

    public abstract void setCategory(ConfigCategory category);

    public abstract void setConfigViewModel(ConfigViewModel configViewModel);
}
