/*
 * Abstract binding for the main screen. It holds seven views, six passed in and connectionCard
 * looked up by id, and five models. The public pairs getConfig/setConfig,
 * getConnection/setConnection, getExtra/setExtra and getConfigBar/setConfigBar read the m-prefixed
 * fields. Their setters forward to the abstract setCardModel, setConnectionModel, setSupportModel
 * and setLabelsModel, which the concrete subclass implements.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;
import app.status.ProfileModel;

import com.andromedavpn.pro.R;

/**
 * Binding of activity_main: the themed main screen with its status card. The get/set pairs are the
 * variable names the activity sets.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    public final WebView webView;
    public final ImageView backgroundImage;
    public final CardView cardView;
    public final CardView statusCardView;
    public final ImageView logoView;
    public final TextView supportText;
    /** The card area, faded in once connected. */
    public final ViewGroup connectionCard;
    public ConfigViewModel mVpnInfoModel;
    public ConfigListViewModel mLabelsModel;
    public ProfileModel mSupportModel;
    public DeviceStatusViewModel mConnectionModel;
    public AppCardModel mCardModel;

    protected ActivityMainBinding(View root, WebView webView, ImageView backgroundImage, CardView cardView,
                                  CardView statusCardView, ImageView logoView, TextView supportText) {
        // Three observable local fields, with ids 0 to 2, are available to the concrete subclass.
        super(root, 3);
        this.webView = webView;
        this.backgroundImage = backgroundImage;
        this.cardView = cardView;
        this.statusCardView = statusCardView;
        this.logoView = logoView;
        this.supportText = supportText;
        // This view is found by the id cardArea rather than passed in, so it is null in an
        // inflated layout with no such view.
        this.connectionCard = root.findViewById(R.id.cardArea);
    }

    public abstract void setCardModel(AppCardModel cardModel);

    public abstract void setVpnInfoModel(ConfigViewModel vpnInfoModel);

    public abstract void setConnectionModel(DeviceStatusViewModel connectionModel);

    public abstract void setSupportModel(ProfileModel supportModel);

    public abstract void setLabelsModel(ConfigListViewModel labelsModel);

    public AppCardModel getConfig() {
        return mCardModel;
    }

    public void setConfig(AppCardModel config) {
        setCardModel(config);
    }

    public DeviceStatusViewModel getConnection() {
        return mConnectionModel;
    }

    public void setConnection(DeviceStatusViewModel connection) {
        setConnectionModel(connection);
    }

    public ProfileModel getExtra() {
        return mSupportModel;
    }

    public void setExtra(ProfileModel extra) {
        setSupportModel(extra);
    }

    public ConfigListViewModel getConfigBar() {
        return mLabelsModel;
    }

    public void setConfigBar(ConfigListViewModel configBar) {
        setLabelsModel(configBar);
    }

    /**
     * The VPN info model has no renamed pair. Its abstract setter already has this name.
     */
    public ConfigViewModel getVpnInfoModel() {
        return mVpnInfoModel;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and not attached, so the caller must attach the
        // root. DataBindingUtil picks the concrete class through the app's DataBinderMapperImpl.
        return DataBindingUtil.inflate(inflater, R.layout.activity_main, null, false);
    }
}
