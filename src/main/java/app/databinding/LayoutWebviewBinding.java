/*
 * Abstract binding for the web-page main screen: a single WebView and five model fields. The
 * get/set names match ActivityMainBinding's public ones, so the same variables can be set on
 * either layout. Here the setters are abstract, and the getters read the m-prefixed fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;
import app.status.ProfileModel;

import com.andromedavpn.pro.R;

/**
 * Binding of layout_webview: the main screen as a web page. The get/set pairs are the variable
 * names the activity sets.
 */
public abstract class LayoutWebviewBinding extends ViewDataBinding {

    public final WebView webView;
    public AppCardModel mCardModel;
    public DeviceStatusViewModel mConnectionModel;
    public ConfigViewModel mVpnInfoModel;
    public ConfigListViewModel mLabelsModel;
    public ProfileModel mSupportModel;

    protected LayoutWebviewBinding(View root, WebView webView) {
        // One observable local field, id 0.
        super(root, 1);
        this.webView = webView;
    }

    /**
     * As the getters below show, config goes with mCardModel, configBar with mLabelsModel and
     * extra with mSupportModel.
     */
    public abstract void setConfig(AppCardModel config);

    public abstract void setConnection(DeviceStatusViewModel connection);

    public abstract void setVpnInfoModel(ConfigViewModel vpnInfoModel);

    public abstract void setConfigBar(ConfigListViewModel configBar);

    public abstract void setExtra(ProfileModel extra);

    public AppCardModel getConfig() {
        return mCardModel;
    }

    public DeviceStatusViewModel getConnection() {
        return mConnectionModel;
    }

    public ConfigViewModel getVpnInfoModel() {
        return mVpnInfoModel;
    }

    public ConfigListViewModel getConfigBar() {
        return mLabelsModel;
    }

    public ProfileModel getExtra() {
        return mSupportModel;
    }

    public static LayoutWebviewBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_webview, null, false);
    }
}
