/*
 * Binds an app-update dialog's title, message and two buttons to labels from a ConfigListViewModel
 * and colors from an AppCardModel theme. Label changes and theme changes use separate dirty bits,
 * so executeBindings can refresh the texts without touching colors, and the reverse. Each label
 * lookup passes getLabel a fixed fallback text, and each found value is turned into a Spanned
 * through HtmlUtils.fromHtml before it is set.
 */
package app.databinding;

import android.text.Spanned;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import adapters.BindingAdapters;
import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import ui.ColorParser;
import app.labels.LabelMap;
import app.labels.LabelValue;
import app.config.ThemeConfig;
import app.config.ThemeValue;
import app.text.HtmlUtils;
import m1.TextViewAdapters;

import com.andromedavpn.pro.R;

public final class UpdateDialogBinding extends app.databinding.UpdateDialogBindingBase  {

    /**
     * The views found by id fill slots 9 to 11 of the 12-slot array; slots 0 to 8 come from the
     * layout's binding tags.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contentProgress, 9);
        sViewsWithIds.put(R.id.progressBar, 10);
        sViewsWithIds.put(R.id.contentAlert, 11);
    }

    public UpdateDialogBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 12, sViewsWithIds));
    }
    /**
     * Slot order must match the superclass constructor's parameter order. The view fields used
     * below are assigned there from these casts.
     */
    private UpdateDialogBinding(View root, Object[] bindings) {
        super(root
            , (android.widget.ImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the layout's mapping tags on the bound views, then stores this binding on the
        // root under R.id.dataBinding.
        this.cardView.setTag(null);
        this.iconView.setTag(null);
        this.installButton.setTag(null);
        this.messageText.setTag(null);
        this.rootLayout.setTag(null);
        this.secondaryText.setTag(null);
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        this.updateButton.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The constructor replaces the all-ones initializer with 0x10. Both the label mask and the
        // theme mask include that bit, so the first pass sets texts and colors.
        synchronized(this) {
                mDirtyFlags = 16L;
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
     * Sets bit 0x4, which is in the label mask 0x16 but not the theme mask 0x19. The new model's
     * labelsLive is registered only in the next pass.
     */
    @Override
    public final void setDialogModel(ConfigListViewModel DialogModel) {
        this.mDialogModel = DialogModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Local id 0 is the card model's theme LiveData and id 1 is the dialog model's labelsLive.
     * These must match the ids used in executeBindings.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0 :
                MutableLiveData cardModelThemeLive = (MutableLiveData) object;
                return onChangeCardModelThemeLive(fieldId);
            case 1 :
                MutableLiveData dialogModelLabelsLive = (MutableLiveData) object;
                return onChangeDialogModelLabelsLive(fieldId);
        }
        return false;
    }
    private boolean onChangeCardModelThemeLive(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks 0x2 only for fieldId 0, the id LiveData value changes arrive with. Returning true
     * schedules a rebind.
     */
    public final boolean onChangeDialogModelLabelsLive(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear together, so a change during binding sets a new bit for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfigListViewModel dialogModel = mDialogModel;
        AppCardModel cardModel = mCardModel;
        // 0x16 is a labels LiveData change 0x2, a new dialog model 0x4, or the first bind 0x10. A
        // theme-only change skips the label lookups.
        long labelFlags = 0x16L & dirtyFlags;
        Spanned titleTextSpanned;
        Spanned messageTextSpanned;
        Spanned updateButtonSpanned;
        Spanned installButtonSpanned;
        if (labelFlags != 0) {
            LiveData dialogModelLabelsLive;
            if (dialogModel != null) {
                dialogModelLabelsLive = dialogModel.labelsLive;
            } else {
                dialogModelLabelsLive = null;
            }
            // Re-registering under id 1 on each label pass follows the current model's labelsLive.
            // A null value drops the registration.
            updateLiveDataRegistration(1, dialogModelLabelsLive);
            LabelMap dialogModelLabelsLiveValue;
            if (dialogModelLabelsLive != null) {
                dialogModelLabelsLiveValue = (LabelMap) dialogModelLabelsLive.getValue();
            } else {
                dialogModelLabelsLiveValue = null;
            }
            LabelValue titleLabel;
            LabelValue messageLabel;
            LabelValue updateButtonLabel;
            LabelValue installButtonLabel;
            // When the LabelMap is null, because there is no model or no value yet, all four
            // Spanned values stay null and setHtmlText still receives them.
            if (dialogModelLabelsLiveValue != null) {
                titleLabel = dialogModelLabelsLiveValue.getLabel("LBL_APP_UPDATE_TITLE", "ATUALIZA\u00c7\u00c3O DISPON\u00cdVEL");
                messageLabel = dialogModelLabelsLiveValue.getLabel("LBL_APP_UPDATE_MESSAGE",
                        "UMA NOVA VERS\u00c3O DO APLICATIVO EST\u00c1 DISPON\u00cdVEL, CLIQUE NO BOT\u00c3O ABAIXO PARA ATUALIZAR.");
                updateButtonLabel = dialogModelLabelsLiveValue.getLabel("LBL_APP_UPDATE_BUTTON", "ATUALIZAR");
                installButtonLabel = dialogModelLabelsLiveValue.getLabel("LBL_APP_UPDATE_INSTALL", "INSTALAR");
            } else {
                installButtonLabel = null;
                titleLabel = null;
                messageLabel = null;
                updateButtonLabel = null;
            }
            // Each of the four labels follows the same steps: take its value string and convert it
            // with HtmlUtils.fromHtml.
            if (titleLabel != null) {
                String value = titleLabel.value;
                titleTextSpanned = HtmlUtils.fromHtml("value", value, value, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                titleTextSpanned = null;
            }
            if (messageLabel != null) {
                String value = messageLabel.value;
                messageTextSpanned = HtmlUtils.fromHtml("value", value, value, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                messageTextSpanned = null;
            }
            if (updateButtonLabel != null) {
                String value = updateButtonLabel.value;
                updateButtonSpanned = HtmlUtils.fromHtml("value", value, value, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                updateButtonSpanned = null;
            }
            if (installButtonLabel != null) {
                String value = installButtonLabel.value;
                installButtonSpanned = HtmlUtils.fromHtml("value", value, value, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                installButtonSpanned = null;
            }
        } else {
            installButtonSpanned = null;
            titleTextSpanned = null;
            messageTextSpanned = null;
            updateButtonSpanned = null;
        }
        int cardModelThemeMapICONCOLORValueInt0 = 0;
        // 0x19 is a theme LiveData change 0x1, bit 0x8 or the first bind 0x10. A new dialog model
        // (0x4) does not re-theme the views.
        long themeFlags = dirtyFlags & 0x19L;
        int cardModelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0;
        int cardModelThemeMapBUTTONCOLORValueInt0;
        int cardModelThemeMapTEXTCOLORValueInt0;
        if (themeFlags != 0) {
            LiveData cardModelThemeLive;
            if (cardModel != null) {
                cardModelThemeLive = cardModel.getThemeLive();
            } else {
                cardModelThemeLive = null;
            }
            updateLiveDataRegistration(0, cardModelThemeLive);
            ThemeConfig cardModelThemeMap;
            if (cardModelThemeLive != null) {
                cardModelThemeMap = (ThemeConfig) cardModelThemeLive.getValue();
            } else {
                cardModelThemeMap = null;
            }
            ThemeValue iconColorValue;
            ThemeValue dialogBackgroundColorValue;
            ThemeValue buttonColorValue;
            ThemeValue textColorValue;
            if (cardModelThemeMap != null) {
                iconColorValue = cardModelThemeMap.getString("APP_ICON_COLOR");
                dialogBackgroundColorValue = cardModelThemeMap.getString("APP_DIALOG_BACKGROUND_COLOR");
                buttonColorValue = cardModelThemeMap.getString("APP_BUTTON_COLOR");
                textColorValue = cardModelThemeMap.getString("APP_TEXT_COLOR");
            } else {
                textColorValue = null;
                iconColorValue = null;
                dialogBackgroundColorValue = null;
                buttonColorValue = null;
            }
            // The casts expect a String under each color key; any other type throws
            // ClassCastException while binding.
            String cardModelThemeMapICONCOLORValueString = iconColorValue != null ? (String) iconColorValue.value : null;
            String cardModelThemeMapAPPDIALOGBACKGROUNDCOLORValueString = dialogBackgroundColorValue != null ? (String) dialogBackgroundColorValue.value : null;
            String cardModelThemeMapBUTTONCOLORValueString = buttonColorValue != null ? (String) buttonColorValue.value : null;
            String cardModelThemeMapTEXTCOLORValueString = textColorValue != null ? (String) textColorValue.value : null;
            // Only the icon and button colors use parseColorOr, which also gets a default string.
            // The dialog background and text colors use parseColor with no default.
            cardModelThemeMapICONCOLORValueInt0 = ColorParser.parseColorOr(cardModelThemeMapICONCOLORValueString, "#FFFFFF");
            cardModelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0 = ColorParser.parseColor(cardModelThemeMapAPPDIALOGBACKGROUNDCOLORValueString);
            cardModelThemeMapBUTTONCOLORValueInt0 = ColorParser.parseColorOr(cardModelThemeMapBUTTONCOLORValueString, "#1d242e73");
            cardModelThemeMapTEXTCOLORValueInt0 = ColorParser.parseColor(cardModelThemeMapTEXTCOLORValueString);
        } else {
            cardModelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0 = 0;
            cardModelThemeMapBUTTONCOLORValueInt0 = 0;
            cardModelThemeMapTEXTCOLORValueInt0 = 0;
        }
        // One text color is applied to both buttons and all four text views; the icon gets its own
        // tint.
        if (themeFlags != 0) {
            BindingAdapters.setIconTint(this.iconView, cardModelThemeMapICONCOLORValueInt0);
            this.installButton.setTextColor(cardModelThemeMapTEXTCOLORValueInt0);
            BindingAdapters.setButtonTint(this.installButton, cardModelThemeMapBUTTONCOLORValueInt0);
            this.updateButton.setTextColor(cardModelThemeMapTEXTCOLORValueInt0);
            BindingAdapters.setButtonTint(this.updateButton, cardModelThemeMapBUTTONCOLORValueInt0);
            this.cardView.setCardBackgroundColor(cardModelThemeMapAPPDIALOGBACKGROUNDCOLORValueInt0);
            this.messageText.setTextColor(cardModelThemeMapTEXTCOLORValueInt0);
            this.subtitleText.setTextColor(cardModelThemeMapTEXTCOLORValueInt0);
            this.secondaryText.setTextColor(cardModelThemeMapTEXTCOLORValueInt0);
            this.titleText.setTextColor(cardModelThemeMapTEXTCOLORValueInt0);
        }
        // Texts are written only when label bits are set. Colors and texts are independent, so
        // either can change without the other being rewritten.
        if (labelFlags != 0) {
            TextViewAdapters.setHtmlText(this.installButton, installButtonSpanned);
            TextViewAdapters.setHtmlText(this.updateButton, updateButtonSpanned);
            TextViewAdapters.setHtmlText(this.messageText, messageTextSpanned);
            TextViewAdapters.setHtmlText(this.titleText, titleTextSpanned);
        }
    }
    /**
     * Bits are 0x1 for a theme change, 0x2 for a labels change, 0x4 for a new dialog model, 0x8
     * and 0x10 for the first bind. The methods above touch this field only inside
     * synchronized(this).
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
