/*
 * Binds a dialog's views to the theme held by an AppCardModel. The constructor maps the inflated
 * views into BaseDialogBinding's fields and schedules a first pass. setModel and changes to the
 * model's theme LiveData set bits in mDirtyFlags. executeBindings then clears those bits, reads
 * colors and a button radius from the ThemeConfig, and applies them to the card, texts, buttons,
 * logo and progress bar. Link handling on the message text is set only on the first pass.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import adapters.BindingAdapters;
import app.status.AppCardModel;
import ui.ColorParser;
import app.config.ThemeConfig;
import app.config.ThemeValue;

import com.andromedavpn.pro.R;

public final class AlertDialogBinding extends app.databinding.BaseDialogBinding  {

    /**
     * Views found by id go to slots 8 to 11 of the 12-slot array that mapBindings fills. Slots 0
     * to 7 come from the layout's binding tags.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 8);
        sViewsWithIds.put(R.id.content, 9);
        sViewsWithIds.put(R.id.contentImage, 10);
        sViewsWithIds.put(R.id.footer, 11);
    }

    public AlertDialogBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 12, sViewsWithIds));
    }
    /**
     * Each slot is cast to the type the superclass expects at that position, so the order matters.
     * Slot 10 (R.id.contentImage) becomes iconView, slot 11 (R.id.footer) becomes contentLayout,
     * and slot 0, the root, becomes footerLayout.
     */
    private AlertDialogBinding(View root, Object[] bindings) {
        super(root
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clears the layout's mapping tags on the bound views. The root instead keeps this binding
        // under R.id.dataBinding, so the binding can be looked up from the view.
        this.cardView.setTag(null);
        this.footerLayout.setTag(null);
        this.logoView.setTag(null);
        this.messageText.setTag(null);
        this.primaryButton.setTag(null);
        this.progressBar.setTag(null);
        this.secondaryButton.setTag(null);
        this.titleText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // After construction only the first-bind bit 0x4 is pending, so the first pass applies the
        // theme even before any model is set.
        synchronized(this) {
                mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new model's theme LiveData is registered only in the next executeBindings, which then
     * reads its current value. Until that pass runs, changes to it do not reach this binding.
     */
    @Override
    public final void setModel(AppCardModel Model) {
        this.model = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Local field 0, the theme LiveData registered in executeBindings, is the only observed field.
     * Any other id returns false and schedules nothing.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0 :
                MutableLiveData modelThemeLive = (MutableLiveData) object;
                return onChangeModelThemeLive(fieldId);
        }
        return false;
    }
    private boolean onChangeModelThemeLive(int fieldId) {
        // LiveData value changes arrive with fieldId 0. Returning true tells the base class to
        // schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step means a change that lands while views
        // are being updated sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AppCardModel model = this.model;
        int modelThemeMapTEXTCOLORValueInt01 = 0;
        // The mask 7 covers theme change 0x1, new model 0x2 and first bind 0x4. Any of them reruns
        // the whole theme block; no view is updated on its own.
        long themeFlags = 7L & dirtyFlags;
        int modelThemeMapICONCOLORValueInt0;
        int modelThemeMapBUTTONCOLORValueInt0;
        int modelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0;
        int modelThemeMapTEXTCOLORValueInt0;
        int modelThemeMapICONCOLORValueParseColorValue;
        int modelThemeMapBUTTONRADIUSValueInt0;
        if (themeFlags != 0) {
            LiveData modelThemeLive;
            if (model != null) {
                modelThemeLive = model.getThemeLive();
            } else {
                modelThemeLive = null;
            }
            // Re-registering on every theme pass moves observation to the current model's
            // LiveData. A null LiveData drops the registration, so with no model no theme
            // callbacks arrive.
            updateLiveDataRegistration(0, modelThemeLive);
            ThemeConfig modelThemeMap;
            if (modelThemeLive != null) {
                modelThemeMap = (ThemeConfig) modelThemeLive.getValue();
            } else {
                modelThemeMap = null;
            }
            ThemeValue iconColorValue;
            ThemeValue buttonRadiusValue;
            ThemeValue buttonColorValue;
            ThemeValue dialogBackgroundColorValue;
            ThemeValue textColorValue;
            if (modelThemeMap != null) {
                iconColorValue = modelThemeMap.getString("APP_ICON_COLOR");
                buttonRadiusValue = modelThemeMap.getInt("APP_BUTTON_RADIUS");
                buttonColorValue = modelThemeMap.getString("APP_BUTTON_COLOR");
                dialogBackgroundColorValue = modelThemeMap.getString("APP_DIALOG_BACKGROUND_COLOR");
                textColorValue = modelThemeMap.getString("APP_TEXT_COLOR");
            } else {
                textColorValue = null;
                iconColorValue = null;
                buttonRadiusValue = null;
                buttonColorValue = null;
                dialogBackgroundColorValue = null;
            }
            String modelThemeMapICONCOLORValueString;
            if (iconColorValue != null) {
                modelThemeMapICONCOLORValueString = (String) iconColorValue.value;
            } else {
                modelThemeMapICONCOLORValueString = null;
            }
            // The casts expect an Integer under APP_BUTTON_RADIUS and Strings under the color
            // keys. A value of another type throws ClassCastException while binding.
            Integer modelThemeMapBUTTONRADIUSValue = buttonRadiusValue != null ? (Integer) buttonRadiusValue.value : null;
            String modelThemeMapBUTTONCOLORValueString = buttonColorValue != null ? (String) buttonColorValue.value : null;
            String modelThemeMapAPPDIALOGBACKGROUNDCOLORValueString = dialogBackgroundColorValue != null ? (String) dialogBackgroundColorValue.value : null;
            String modelThemeMapTEXTCOLORValueString = null;
            if (textColorValue != null) {
                modelThemeMapTEXTCOLORValueString = (String) textColorValue.value;
            }
            // Icon and text colors are each parsed twice. The parseColorOr results, which also get
            // a "#FFFFFF" default string, feed the logo tint and the button text. The plain
            // parseColor results feed the progress bar tint and the title and message text.
            modelThemeMapICONCOLORValueParseColorValue = ColorParser.parseColor(modelThemeMapICONCOLORValueString);
            modelThemeMapICONCOLORValueInt0 = ColorParser.parseColorOr(modelThemeMapICONCOLORValueString, "#FFFFFF");
            // safeUnbox turns a missing radius into 0, which widens to 0.0f below for both
            // buttons.
            modelThemeMapBUTTONRADIUSValueInt0 = ViewDataBinding.safeUnbox(modelThemeMapBUTTONRADIUSValue);
            modelThemeMapBUTTONCOLORValueInt0 = ColorParser.parseColorOr(modelThemeMapBUTTONCOLORValueString, "#1d242e73");
            modelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0 = ColorParser.parseColor(modelThemeMapAPPDIALOGBACKGROUNDCOLORValueString);
            modelThemeMapTEXTCOLORValueInt01 = ColorParser.parseColorOr(modelThemeMapTEXTCOLORValueString, "#FFFFFF");
            modelThemeMapTEXTCOLORValueInt0 = ColorParser.parseColor(modelThemeMapTEXTCOLORValueString);
        } else {
            modelThemeMapBUTTONRADIUSValueInt0 = 0;
            modelThemeMapTEXTCOLORValueInt0 = 0;
            modelThemeMapICONCOLORValueInt0 = 0;
            modelThemeMapBUTTONCOLORValueInt0 = 0;
            modelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0 = 0;
            modelThemeMapICONCOLORValueParseColorValue = 0;
        }
        if (themeFlags != 0) {
            this.cardView.setCardBackgroundColor(modelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0);
            this.messageText.setTextColor(modelThemeMapTEXTCOLORValueInt0);
            BindingAdapters.setIconTint(this.logoView, modelThemeMapICONCOLORValueInt0);
            this.primaryButton.setTextColor(modelThemeMapTEXTCOLORValueInt01);
            BindingAdapters.setButtonTint(this.primaryButton, modelThemeMapBUTTONCOLORValueInt0);
            float buttonCornerRadius = modelThemeMapBUTTONRADIUSValueInt0;
            BindingAdapters.setCornerRadius(this.primaryButton, buttonCornerRadius);
            this.secondaryButton.setTextColor(modelThemeMapTEXTCOLORValueInt01);
            BindingAdapters.setButtonTint(this.secondaryButton, modelThemeMapBUTTONCOLORValueInt0);
            BindingAdapters.setCornerRadius(this.secondaryButton, buttonCornerRadius);
            this.titleText.setTextColor(modelThemeMapTEXTCOLORValueInt0);
            // setIndeterminateTintList exists only from API 21, so older devices keep the progress
            // bar's layout tint.
            if (ViewDataBinding.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                this.progressBar.setIndeterminateTintList(ColorStateList.valueOf(modelThemeMapICONCOLORValueParseColorValue));
            }
        }
        // Only the constructor sets bit 0x4, so the link movement method is set once and later
        // passes leave it alone.
        if ((dirtyFlags & 0x4L) != 0) {
            TextView messageText = this.messageText;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageText, "view");
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    /**
     * The constructor body runs after this initializer and replaces the all-ones value with 0x4.
     * The bits are 0x1 for a theme LiveData change, 0x2 for a replaced model and 0x4 for the first
     * bind. The methods above touch this field only inside synchronized(this).
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
