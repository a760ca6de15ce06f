package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.status.AppCardModel;
import app.status.ConfigListViewModel;

/** Binding of dialog_app_update: the app-update dialog, its alert pane and its progress pane. */
public abstract class UpdateDialogBindingBase extends ViewDataBinding {

    public final ImageView iconView;
    public final AppCompatButton updateButton;
    public final AppCompatButton installButton;
    public final CardView cardView;
    public final TextView secondaryText;
    public final LinearLayout contentAlert;
    public final LinearLayout contentProgress;
    public final TextView messageText;
    public final LinearLayout rootLayout;
    public final ProgressBar progressBar;
    public final TextView subtitleText;
    public final TextView titleText;
    public ConfigListViewModel mDialogModel;
    public AppCardModel mCardModel;

    protected UpdateDialogBindingBase(View root, ImageView iconView, AppCompatButton updateButton,
                                      AppCompatButton installButton, CardView cardView, TextView secondaryText,
                                      LinearLayout contentAlert, LinearLayout contentProgress, TextView messageText,
                                      LinearLayout rootLayout, ProgressBar progressBar, TextView subtitleText,
                                      TextView titleText) {
        super(root, 2);
        this.iconView = iconView;
        this.updateButton = updateButton;
        this.installButton = installButton;
        this.cardView = cardView;
        this.secondaryText = secondaryText;
        this.contentAlert = contentAlert;
        this.contentProgress = contentProgress;
        this.messageText = messageText;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    public abstract void setDialogModel(ConfigListViewModel dialogModel);

    public void setConfigViewModel(ConfigListViewModel dialogModel) {
        setDialogModel(dialogModel);
    }
}
