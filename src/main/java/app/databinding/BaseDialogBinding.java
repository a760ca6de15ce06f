/*
 * Abstract base for dialog bindings: it holds the dialog's views and model. Subclasses fill its
 * constructor from their mapped view arrays and implement setModel. Several views are also
 * reachable under second field names that point at the same objects, so a write through either
 * name changes the same view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.status.AppCardModel;

import com.andromedavpn.pro.R;

public abstract class BaseDialogBinding extends ViewDataBinding {

    public static final int ROOT_ID = 0;

    public BaseDialogBinding(
            View root,
            androidx.appcompat.widget.AppCompatButton primaryButton,
            androidx.appcompat.widget.AppCompatButton secondaryButton,
            androidx.cardview.widget.CardView cardView,
            android.widget.ImageView iconView,
            android.widget.ProgressBar progressBar,
            android.widget.TextView messageText,
            android.widget.LinearLayout contentLayout,
            android.widget.ImageView logoView,
            android.widget.TextView titleText,
            android.widget.LinearLayout footerLayout
    ) {
        // Passes 1 as the second argument. AlertDialogBinding, the subclass shown here, registers
        // LiveData only under local field id 0.
        super(root, 1);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.cardView = cardView;
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.contentLayout = contentLayout;
        this.logoView = logoView;
        this.titleText = titleText;
        this.footerLayout = footerLayout;
        this.contentText = messageText;
        this.footer = contentLayout;
        this.confirmButton = primaryButton;
        this.refreshButton = primaryButton;
        this.refreshIcon = iconView;
    }

    public final androidx.appcompat.widget.AppCompatButton primaryButton;
    public final androidx.appcompat.widget.AppCompatButton secondaryButton;
    public final androidx.cardview.widget.CardView cardView;
    public final android.widget.ImageView iconView;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView messageText;
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.ImageView logoView;
    public final android.widget.TextView titleText;
    /**
     * AlertDialogBinding passes slot 0, the root layout, into this field, while contentLayout
     * receives the R.id.footer view.
     */
    public final android.widget.LinearLayout footerLayout;

    public AppCardModel model;

    /** The dialogs' names for the message, the footer (the layout's R.id.footer) and the OK button. */
    public final android.widget.TextView contentText;
    public final android.widget.LinearLayout footer;
    public final androidx.appcompat.widget.AppCompatButton confirmButton;
    /** The account dialog's names for its refresh button and the icon that spins while it loads. */
    public final androidx.appcompat.widget.AppCompatButton refreshButton;
    public final android.widget.ImageView refreshIcon;

    /**
     * Forwards to the abstract setModel, so both method names run the subclass's storing,
     * dirty-bit and notification steps.
     */
    public void setAppViewModel(AppCardModel model) {
        setModel(model);
    }

    public abstract void setModel(AppCardModel model);

    /**
     * Inflates R.layout.dialog with no parent and without attaching it. The cast holds only if the
     * binding registered for that layout extends this class; otherwise it throws
     * ClassCastException.
     */
    public static BaseDialogBinding inflate(LayoutInflater inflater) {
        return (BaseDialogBinding) DataBindingUtil.inflate(inflater, R.layout.dialog, null, false);
    }

}
