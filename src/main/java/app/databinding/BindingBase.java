/*
 * Abstract binding for the config screen. It holds the views that a concrete subclass passes to
 * this constructor and five model fields. The constructor reserves eight observable local fields.
 * It also looks up detailsButton and sidebarButton itself by id, so, unlike the final views, those
 * two are null when the layout lacks their ids and can be reassigned later. Subclasses implement
 * the four abstract model setters; fontModel has none.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;
import app.status.ProfileModel;

/** Binding of fragment_config: the config selector, the credentials and the main buttons. */
public abstract class BindingBase extends ViewDataBinding {

    public final ImageView loggerIcon;
    public final LinearLayout loggerButton;
    public final ImageView pageIcon;
    public final LinearLayout pageButton;
    public final LinearLayout updateButton;
    public final ImageView updateIcon;
    public final AppCompatButton connectButton;
    public final LinearLayout configSelector;
    public final ImageView configIcon;
    public final ImageView configArrow;
    public final TextView connectionModeText;
    public final TextView configNameText;
    /**
     * Which credential inputs apply follows the selected ConfigItem: V2Ray modes use uuidInput,
     * and every other mode uses usernameInput and passwordInput.
     */
    public final EditText passwordInput;
    public final EditText uuidInput;
    public final EditText usernameInput;
    public final LinearLayout passwordGroup;
    public final ImageView btnFirstGroupExpand;
    public final ImageView btnFirstGroupIcon;
    public final LinearLayout btnFourthGroup;
    public final ImageView btnFourthGroupExpand;
    public final LinearLayout btnSecondGroup;
    public final ImageView btnSecondGroupExpand;
    public final ImageView btnThirdGroup;
    /** The screen's buttons for the selected config's details and the side menu. */
    public View detailsButton;
    public View sidebarButton;
    /**
     * These are public and mutable, so an assignment made directly here skips whatever the
     * subclass setter does.
     */
    public ConfigViewModel viewModel;
    public DeviceStatusViewModel connectionModel;
    public ConfigListViewModel statusModel;
    public ProfileModel profileModel;
    /**
     * The only model here with no abstract setter.
     */
    public AppCardModel fontModel;

    protected BindingBase(View root, ImageView loggerIcon, LinearLayout loggerButton, ImageView pageIcon,
                          LinearLayout pageButton, LinearLayout updateButton, ImageView updateIcon,
                          AppCompatButton connectButton, LinearLayout configSelector, ImageView configIcon,
                          ImageView configArrow, TextView connectionModeText, TextView configNameText,
                          EditText passwordInput, EditText uuidInput, EditText usernameInput,
                          LinearLayout passwordGroup, ImageView btnFirstGroupExpand, ImageView btnFirstGroupIcon,
                          LinearLayout btnFourthGroup, ImageView btnFourthGroupExpand, LinearLayout btnSecondGroup,
                          ImageView btnSecondGroupExpand, ImageView btnThirdGroup) {
        // The second argument is the local field count, so ids 0 to 7 can be registered.
        // LoggerBinding's 2 matches ActivityLoggerBinding registering fields 0 and 1.
        super(root, 8);
        // Looked up rather than passed in, so each is null in a layout without the id.
        this.detailsButton = root.findViewById(com.andromedavpn.pro.R.id.detailsButton);
        this.sidebarButton = root.findViewById(com.andromedavpn.pro.R.id.sidebarButton);
        this.loggerIcon = loggerIcon;
        this.loggerButton = loggerButton;
        this.pageIcon = pageIcon;
        this.pageButton = pageButton;
        this.updateButton = updateButton;
        this.updateIcon = updateIcon;
        this.connectButton = connectButton;
        this.configSelector = configSelector;
        this.configIcon = configIcon;
        this.configArrow = configArrow;
        this.connectionModeText = connectionModeText;
        this.configNameText = configNameText;
        this.passwordInput = passwordInput;
        this.uuidInput = uuidInput;
        this.usernameInput = usernameInput;
        this.passwordGroup = passwordGroup;
        this.btnFirstGroupExpand = btnFirstGroupExpand;
        this.btnFirstGroupIcon = btnFirstGroupIcon;
        this.btnFourthGroup = btnFourthGroup;
        this.btnFourthGroupExpand = btnFourthGroupExpand;
        this.btnSecondGroup = btnSecondGroup;
        this.btnSecondGroupExpand = btnSecondGroupExpand;
        this.btnThirdGroup = btnThirdGroup;
    }

    public abstract void setViewModel(ConfigViewModel viewModel);

    public abstract void setConnectionModel(DeviceStatusViewModel connectionModel);

    public abstract void setStatusModel(ConfigListViewModel statusModel);

    public abstract void setProfileModel(ProfileModel profileModel);
}
