package app.databinding;

import android.view.View;

import androidx.lifecycle.LiveData;

import app.config.ThemeConfig;
import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;
import app.status.ProfileModel;
import webview.BindingUpdater;

import com.andromedavpn.pro.R;

/** Hands the theme's support content and the screen's models to the web view (slot 0: theme). */
public final class VpnWebViewBinding extends LayoutWebviewBinding {

    public long mDirtyFlags = -1L;

    public VpnWebViewBinding(View root) {
        this(root, mapBindings(root, 2, null));
    }

    private VpnWebViewBinding(View root, Object[] bindings) {
        super(root, (android.webkit.WebView) bindings[1]);
        ((View) bindings[0]).setTag(null);
        webView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        if (localFieldId != 0 || fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    private void changed(int fieldId) {
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(fieldId);
        requestRebind();
    }

    @Override
    public void setConfig(AppCardModel config) {
        this.mCardModel = config;
        changed(1);
    }

    @Override
    public void setConnection(DeviceStatusViewModel connection) {
        this.mConnectionModel = connection;
        changed(7);
    }

    @Override
    public void setVpnInfoModel(ConfigViewModel vpnInfoModel) {
        this.mVpnInfoModel = vpnInfoModel;
        changed(3);
    }

    @Override
    public void setConfigBar(ConfigListViewModel configBar) {
        this.mLabelsModel = configBar;
        changed(8);
    }

    @Override
    public void setExtra(ProfileModel extra) {
        this.mSupportModel = extra;
        changed(9);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        LiveData<ThemeConfig> themeLive = mCardModel != null ? mCardModel.getThemeConfig() : null;
        updateLiveDataRegistration(0, themeLive);
        ThemeConfig theme = themeLive != null ? themeLive.getValue() : null;
        String supportButton = theme != null ? (String) theme.getString("APP_SUPPORT_BUTTON").value : null;
        BindingUpdater.bindWebView(webView, supportButton, mConnectionModel, mVpnInfoModel, mCardModel, mLabelsModel, mSupportModel);
    }
}
