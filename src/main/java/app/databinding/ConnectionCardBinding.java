/*
 * Binds the main connection card's views to five models. Theme settings come from an AppCardModel,
 * the connection status text from a DeviceStatusViewModel and labels from a ConfigListViewModel; a
 * ConfigViewModel and a ProfileModel are only passed on to the web view. Setters and LiveData
 * callbacks set bits in mDirtyFlags. executeBindings snapshots those bits, derives extra bits for
 * the image-background, connected and disconnected cases, and updates only the view groups whose
 * masks match. The status text is an HTML label chosen by connection state.
 */
package app.databinding;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import adapters.BindingAdapters;
import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.ProfileModel;
import app.status.DeviceStatusViewModel;
import ui.ColorParser;
import app.labels.LabelMap;
import app.labels.LabelValue;
import app.config.ThemeConfig;
import app.config.ThemeValue;
import app.text.HtmlUtils;
import m1.TextViewAdapters;
import util.DrawableUtil;
import webview.BindingUpdater;

import com.andromedavpn.pro.R;

public final class ConnectionCardBinding extends app.databinding.ActivityMainBinding  {

    /**
     * R.id.cardArea and R.id.container fill slots 8 and 9 of the 10-slot array; the lower slots
     * come from the layout's binding tags.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cardArea, 8);
        sViewsWithIds.put(R.id.container, 9);
    }
    /**
     * Bits 0x1, 0x2 and 0x4 mark theme, status text and labels LiveData changes. Bits 0x8, 0x10,
     * 0x20, 0x40 and 0x80 mark the vpnInfo, labels, support, connection and card setters. 0x100
     * marks the first bind. executeBindings adds higher bits to its local copy only: 0x200/0x400
     * for a plain or image background, 0x800/0x1000 and 0x2000/0x4000 for not connected or
     * connected, and 0x8000/0x10000 for not disconnected or disconnected.
     */
    public long mDirtyFlags = -1L;
    /**
     * Slots 0 and 1 are held here rather than passed to the superclass. Both views receive the
     * theme's background color.
     */
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.FrameLayout containerFrame;

    public ConnectionCardBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 10, sViewsWithIds));
    }
    private ConnectionCardBinding(View root, Object[] bindings) {
        super(root
            , (android.webkit.WebView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        this.backgroundImage.setTag(null);
        this.cardView.setTag(null);
        this.logoView.setTag(null);
        // Slot 0 is the root view, so the binding stored on root below is also reachable from this
        // field's view.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.containerFrame = (android.widget.FrameLayout) bindings[1];
        this.containerFrame.setTag(null);
        this.statusCardView.setTag(null);
        this.supportText.setTag(null);
        this.webView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The constructor replaces the -1 initializer so only 0x100 is pending. That bit is in
        // every mask, so the first pass runs the theme, label, status, web view and link blocks.
        synchronized(this) {
                mDirtyFlags = 256L;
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
     * Each setter stores its model, sets its own bit and notifies its property id. LiveData
     * observation for the new model is set up only in the next executeBindings.
     */
    @Override
    public final void setCardModel(AppCardModel CardModel) {
        this.mCardModel = CardModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public final void setVpnInfoModel(ConfigViewModel VpnInfoModel) {
        this.mVpnInfoModel = VpnInfoModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public final void setConnectionModel(DeviceStatusViewModel ConnectionModel) {
        this.mConnectionModel = ConnectionModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Bit 0x10 is in the web view mask 0x1f9 and the label mask 0x156 but not in the theme mask
     * 0x181, so a new labels model never re-reads colors.
     */
    @Override
    public final void setLabelsModel(ConfigListViewModel labelsModel) {
        this.mLabelsModel = labelsModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        requestRebind();
    }

    @Override
    public final void setSupportModel(ProfileModel SupportModel) {
        this.mSupportModel = SupportModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Local ids 0, 1 and 2 must match the ids passed to updateLiveDataRegistration in
     * executeBindings: theme, status text and labelsLive respectively.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0 :
                MutableLiveData cardModelThemeLive = (MutableLiveData) object;
                return onChangeCardModelThemeLive(fieldId);
            case 1 :
                LiveData connectionModelStatusText = (LiveData) object;
                return onChangeConnectionModelStatusText(fieldId);
            case 2 :
                MutableLiveData supportModelLabelsLive = (MutableLiveData) object;
                return onChangeSupportModelLabelsLive(fieldId);
        }
        return false;
    }
    /**
     * Like the two handlers below, this sets its bit only for fieldId 0, the id LiveData changes
     * arrive with. It returns true so the base class schedules a rebind.
     */
    private boolean onChangeCardModelThemeLive(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConnectionModelStatusText(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSupportModelLabelsLive(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear in one locked step, so a change during binding sets a fresh bit for
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfigViewModel vpnInfoModel = mVpnInfoModel;
        ConfigListViewModel labelsModel = mLabelsModel;
        ProfileModel supportModel = mSupportModel;
        DeviceStatusViewModel connectionModel = mConnectionModel;
        AppCardModel cardModel = mCardModel;
        int statusRadius;
        int backgroundVisibility;
        int statusColor;
        String supportButton;
        int cardRadius;
        String backgroundImageUrl;
        String logoUrl;
        int cardColor;
        int backgroundColor;
        // 0x1f9 matches a theme change, any of the five setters, or the first bind. This block
        // refreshes the theme registration and the support button value, which the web view
        // binding needs even when the narrower visual theme block is skipped.
        if ((dirtyFlags & 0x1f9L) != 0) {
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
            // 0x181 narrows to a theme change, a new card model, or the first bind. A status-only
            // change (0x2) skips this block and the 0x1f9 block.
            long themeFlags = dirtyFlags & 0x181L;
            if (themeFlags != 0) {
                ThemeValue backgroundColorValue;
                ThemeValue statusColorValue;
                ThemeValue backgroundImageValue;
                ThemeValue cardRadiusValue;
                ThemeValue cardColorValue;
                ThemeValue backgroundTypeValue;
                ThemeValue statusRadiusValue;
                ThemeValue logoValue;
                if (cardModelThemeMap != null) {
                    backgroundColorValue = cardModelThemeMap.getString("APP_BACKGROUND_COLOR");
                    statusColorValue = cardModelThemeMap.getString("APP_CARD_STATUS_COLOR");
                    backgroundImageValue = cardModelThemeMap.getString("APP_BACKGROUND_IMAGE");
                    cardRadiusValue = cardModelThemeMap.getInt("APP_CARD_RADIUS");
                    cardColorValue = cardModelThemeMap.getString("APP_CARD_COLOR");
                    backgroundTypeValue = cardModelThemeMap.getString("APP_BACKGROUND_TYPE");
                    statusRadiusValue = cardModelThemeMap.getInt("APP_CARD_STATUS_RADIUS");
                    logoValue = cardModelThemeMap.getString("APP_LOGO");
                } else {
                    backgroundColorValue = null;
                    statusRadiusValue = null;
                    logoValue = null;
                    statusColorValue = null;
                    backgroundTypeValue = null;
                    cardColorValue = null;
                    backgroundImageValue = null;
                    cardRadiusValue = null;
                }
                String backgroundColorString = backgroundColorValue != null ? (String) backgroundColorValue.value : null;
                String statusColorString = statusColorValue != null ? (String) statusColorValue.value : null;
                backgroundImageUrl = backgroundImageValue != null ? (String) backgroundImageValue.value : null;
                Integer cardRadiusInteger = cardRadiusValue != null ? (Integer) cardRadiusValue.value : null;
                String cardColorString = cardColorValue != null ? (String) cardColorValue.value : null;
                String backgroundType;
                if (backgroundTypeValue != null) {
                    backgroundType = (String) backgroundTypeValue.value;
                } else {
                    backgroundType = null;
                }
                Integer statusRadiusInteger = statusRadiusValue != null ? (Integer) statusRadiusValue.value : null;
                logoUrl = logoValue != null ? (String) logoValue.value : null;
                // Background, status card and card colors go through parseColorOr, which also
                // receives a default string. safeUnbox turns a missing radius into 0.
                backgroundColor = ColorParser.parseColorOr(backgroundColorString, "#080e16c7");
                statusColor = ColorParser.parseColorOr(statusColorString, "#1d242e73");
                cardRadius = ViewDataBinding.safeUnbox(cardRadiusInteger);
                cardColor = ColorParser.parseColorOr(cardColorString, "#1d242e73");
                statusRadius = ViewDataBinding.safeUnbox(statusRadiusInteger);
                boolean isImageBackground;
                // Only the exact string "IMAGE" counts, so "image" or null leaves the background
                // image GONE. The 0x400/0x200 bit records the choice in the local flags only.
                if (backgroundType != null) {
                    isImageBackground = backgroundType.equals("IMAGE");
                } else {
                    isImageBackground = false;
                }
                if (themeFlags != 0) {
                    dirtyFlags |= isImageBackground ? 1024L : 512L;
                }
                if (isImageBackground) {
                    backgroundVisibility = View.VISIBLE;
                } else {
                    backgroundVisibility = View.GONE;
                }
            } else {
                backgroundColor = 0;
                statusRadius = 0;
                logoUrl = null;
                statusColor = 0;
                cardRadius = 0;
                backgroundVisibility = 0;
                cardColor = 0;
                backgroundImageUrl = null;
            }
            ThemeValue supportButtonValue;
            // APP_SUPPORT_BUTTON is read on every 0x1f9 pass, independent of the narrower theme
            // mask.
            if (cardModelThemeMap != null) {
                supportButtonValue = cardModelThemeMap.getString("APP_SUPPORT_BUTTON");
            } else {
                supportButtonValue = null;
            }
            supportButton = supportButtonValue != null ? (String) supportButtonValue.value : null;
        } else {
            backgroundColor = 0;
            statusRadius = 0;
            logoUrl = null;
            supportButton = null;
            backgroundImageUrl = null;
            cardColor = 0;
            statusColor = 0;
            cardRadius = 0;
            backgroundVisibility = 0;
        }
        LabelMap labels;
        String connectionStatus;
        boolean isConnected;
        long labelFlags;
        // 0x156 covers status text, labels LiveData, labels model, connection model and first
        // bind, so a theme-only change leaves labels and status untouched. Both LiveData
        // registrations are refreshed together here.
        if ((dirtyFlags & 0x1ffL) != 0 && (labelFlags = dirtyFlags & 0x156L) != 0) {
            LiveData supportModelLabelsLive;
            if (labelsModel != null) {
                supportModelLabelsLive = labelsModel.labelsLive;
            } else {
                supportModelLabelsLive = null;
            }
            updateLiveDataRegistration(2, supportModelLabelsLive);
            LiveData connectionModelStatusText;
            if (connectionModel != null) {
                connectionModelStatusText = connectionModel.getStatusText();
            } else {
                connectionModelStatusText = null;
            }
            updateLiveDataRegistration(1, connectionModelStatusText);
            if (supportModelLabelsLive != null) {
                labels = (LabelMap) supportModelLabelsLive.getValue();
            } else {
                labels = null;
            }
            if (connectionModelStatusText != null) {
                connectionStatus = (String) connectionModelStatusText.getValue();
            } else {
                connectionStatus = null;
            }
            // Connected only when the status equals "CONNECTED" exactly; a null status counts as
            // not connected.
            if (connectionStatus != null) {
                isConnected = connectionStatus.equals("CONNECTED");
            } else {
                isConnected = false;
            }
            // 0x1000/0x800 choose the label key and 0x4000/0x2000 choose the text color. The
            // second pair needs a 0x142 bit (status text, connection model or first bind), so a
            // label change alone cannot change the color.
            if (labelFlags != 0) {
                if (isConnected) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x142L) != 0) {
                if (isConnected) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        } else {
            isConnected = false;
            labels = null;
            connectionStatus = null;
        }
        // For a status of "CONNECTING", bit 0x800 is set and DrawableUtil.concat receives
        // "LBL_STATE_" and "CONNECTING". When connected, this key is null and unused.
        String stateLabelKey = (dirtyFlags & 0x800L) != 0 ? DrawableUtil.concat("LBL_STATE_", connectionStatus) : null;
        // Status text is green when connected, red when disconnected and yellow otherwise.
        long notConnectedFlags = dirtyFlags & 0x2000L;
        int statusTextColor;
        // A status of "DISCONNECTED" sets 0x2000 and then isDisconnected, giving -65536.
        // "CONNECTING" gives -256. When connected, 0x2000 is clear and the color starts at 0 until
        // the connected branch below.
        if (notConnectedFlags != 0) {
            boolean isDisconnected;
            if (connectionStatus != null) {
                isDisconnected = connectionStatus.equals("DISCONNECTED");
            } else {
                isDisconnected = false;
            }
            if (notConnectedFlags != 0) {
                dirtyFlags |= isDisconnected ? 65536L : 32768L;
            }
            if (isDisconnected) {
                statusTextColor = -65536;
            } else {
                statusTextColor = -256;
            }
        } else {
            statusTextColor = 0;
        }
        long statusTextFlags = dirtyFlags & 0x156L;
        Spanned statusTextSpanned;
        if (statusTextFlags != 0) {
            // For "CONNECTED" the key is "LBL_VPN_ESTABLISHED", and getLabel also receives
            // "UNKNOWN". A null LabelMap, as before labels arrive, gives a null Spanned that is
            // still passed to setHtmlText.
            String labelKey = isConnected ? "LBL_VPN_ESTABLISHED" : stateLabelKey;
            LabelValue statusLabel;
            if (labels != null) {
                statusLabel = labels.getLabel(labelKey, "UNKNOWN");
            } else {
                statusLabel = null;
            }
            if (statusLabel != null) {
                String value = statusLabel.value;
                statusTextSpanned = HtmlUtils.fromHtml("value", value, value, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                statusTextSpanned = null;
            }
        } else {
            statusTextSpanned = null;
        }
        // Only here does the connected case get its color. Without a 0x142 bit the color is reset
        // to 0, but it is not applied either, since the setTextColor below uses the same mask.
        long statusColorFlags = dirtyFlags & 0x142L;
        if (statusColorFlags != 0) {
            if (isConnected) {
                statusTextColor = -16711936;
            }
        } else {
            statusTextColor = 0;
        }
        if ((dirtyFlags & 0x1f9L) != 0) {
            // The web view binding receives the support button value and all five models on any
            // 0x1f9 change, so it reruns after each setter call.
            BindingUpdater.bindWebView(this.webView, supportButton, connectionModel, vpnInfoModel, cardModel, labelsModel, supportModel);
        }
        // Writes all theme values at once, including the same background color on rootLayout and
        // containerFrame.
        if ((dirtyFlags & 0x181L) != 0) {
            this.backgroundImage.setVisibility(backgroundVisibility);
            BindingAdapters.setImageUrl(this.backgroundImage, backgroundImageUrl);
            this.cardView.setCardBackgroundColor(cardColor);
            BindingAdapters.setCornerRadius(this.cardView, cardRadius);
            this.statusCardView.setCardBackgroundColor(statusColor);
            BindingAdapters.setCornerRadius(this.statusCardView, statusRadius);
            BindingAdapters.setImageUrl(this.logoView, logoUrl);
            BindingAdapters.setBackgroundColor(this.rootLayout, backgroundColor);
            BindingAdapters.setBackgroundColor(this.containerFrame, backgroundColor);
        }
        // Text and color are guarded by separate masks, so a label change updates the text while
        // keeping the current color.
        if (statusTextFlags != 0) {
            TextViewAdapters.setHtmlText(this.supportText, statusTextSpanned);
        }
        if (statusColorFlags != 0) {
            this.supportText.setTextColor(statusTextColor);
        }
        // Only the first pass has 0x100, so link handling on supportText is set once.
        if ((dirtyFlags & 0x100L) != 0) {
            TextView supportText = this.supportText;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportText, "view");
            supportText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
