/*
 * Abstract binding for the config chooser dialog. It holds six views and four models. Three models
 * go through abstract setters, while setMSettingsViewModel stores the ConfigViewModel directly.
 * setAccountViewModel and setConfigViewModel are second names that forward to setThemeSettings and
 * setConfigListViewModel, so the same binding answers to both sets of variable names.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;

/** Binding of dialog_config: the config chooser. */
public abstract class ConfigsBindingBase extends ViewDataBinding {

    public final ImageView appIcon;
    public final ImageView actionIcon;
    public final CardView card;
    public final NestedScrollView scrollView;
    public final RecyclerView categoryList;
    public final TextView chooseLabel;
    /**
     * Protected, so it is read from outside only through getMSettingsViewModel.
     */
    protected ConfigViewModel configViewModel;
    public DeviceStatusViewModel themeSettings;
    protected AppCardModel appViewModel;
    public ConfigListViewModel configListViewModel;

    protected ConfigsBindingBase(View root, ImageView appIcon, ImageView actionIcon, CardView card,
                                 NestedScrollView scrollView, RecyclerView categoryList, TextView chooseLabel) {
        // Three observable local fields, with ids 0 to 2.
        super(root, 3);
        this.appIcon = appIcon;
        this.actionIcon = actionIcon;
        this.card = card;
        this.scrollView = scrollView;
        this.categoryList = categoryList;
        this.chooseLabel = chooseLabel;
    }

    public abstract void setAppViewModel(AppCardModel appViewModel);

    public abstract void setThemeSettings(DeviceStatusViewModel themeSettings);

    public abstract void setConfigListViewModel(ConfigListViewModel configListViewModel);

    /** The config selection (role S) under the chooser dialog's name; its fragment marks it dirty. */
    public ConfigViewModel getMSettingsViewModel() {
        return configViewModel;
    }

    public void setMSettingsViewModel(ConfigViewModel settingsViewModel) {
        // A plain assignment, with no notification or rebind from this method.
        configViewModel = settingsViewModel;
    }

    /**
     * Takes the account model and stores it as themeSettings through the abstract setter.
     */
    public void setAccountViewModel(DeviceStatusViewModel accountViewModel) {
        setThemeSettings(accountViewModel);
    }

    /**
     * Despite the name, this takes a ConfigListViewModel and sets configListViewModel. The
     * ConfigViewModel field is reached only through setMSettingsViewModel.
     */
    public void setConfigViewModel(ConfigListViewModel configListViewModel) {
        setConfigListViewModel(configListViewModel);
    }
}
