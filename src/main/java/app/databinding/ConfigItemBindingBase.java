/*
 * Abstract binding for one config row. It holds six views passed in by the concrete subclass and
 * four model fields set through the abstract setters: the row's ConfigItem, its category, the app
 * model and the ConfigViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.config.ConfigItem;
import app.status.AppCardModel;
import app.status.ConfigViewModel;
import model.ConfigCategory;

/** Binding of item_config: one config row. */
public abstract class ConfigItemBindingBase extends ViewDataBinding {

    public final LinearLayout container;
    public final ImageView icon;
    public final TextView description;
    public final ImageView image;
    /**
     * ConfigItem.getName() returns the connection mode, which is what this subtitle shows; the
     * item's name field is the title.
     */
    public final TextView subtitle;
    public final TextView title;
    public ConfigItem configItem;
    public AppCardModel appViewModel;
    public ConfigCategory category;
    public ConfigViewModel configViewModel;

    protected ConfigItemBindingBase(View root, LinearLayout container, ImageView icon, TextView description,
                                    ImageView image, TextView subtitle, TextView title) {
        // Two observable local fields, ids 0 and 1.
        super(root, 2);
        this.container = container;
        this.icon = icon;
        this.description = description;
        this.image = image;
        this.subtitle = subtitle;
        this.title = title;
    }

    public abstract void setConfigItem(ConfigItem configItem);

    public abstract void setAppViewModel(AppCardModel appViewModel);

    public abstract void setCategory(ConfigCategory category);

    public abstract void setConfigViewModel(ConfigViewModel configViewModel);
}
