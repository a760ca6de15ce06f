/*
 * Binds the views of a config editor screen to five models. A ConfigViewModel supplies the
 * selected config and the config mode. A DeviceStatusViewModel supplies the connection state and
 * the button events, a ConfigListViewModel supplies text labels, a ProfileModel supplies the
 * credential fields and an AppCardModel supplies theme values. Setters and LiveData callbacks only
 * OR bits into dirtyFlags and request a rebind. executeBindings then takes and clears those bits,
 * recomputes only the values whose masks match, adds derived bits to its local copy to record
 * which branch each condition took, and writes the results to the views. Clicks come back through
 * handleClick, which turns each listener id into an event on a model.
 */
package app.databinding;

import android.content.res.Resources;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import app.text.HtmlUtils;
import app.status.AppCardModel;
import app.status.ConfigListViewModel;
import app.status.ConfigViewModel;
import app.status.DeviceStatusViewModel;
import app.status.ProfileModel;
import com.andromedavpn.pro.R;
import d.IdListener;
import h4.Signals;
import adapters.BindingAdapters;
import m1.TextViewAdapters;
import callback.ClickHandler;
import callback.ClickListener;
import p3.ModelBindable;
import ui.ColorParser;
import app.event.Event;
import app.config.ConfigItem;
import app.labels.LabelMap;
import app.labels.LabelValue;
import app.config.ThemeConfig;
import app.config.ThemeValue;

/**
 * Receives the 24 views found in the layout and passes 23 of them to BindingBase. It keeps the
 * root, at index 0, only to clear its tag. handleClick serves the ClickListener instances it
 * builds.
 */
public final class ConfigEditorBinding extends BindingBase implements ModelBindable, ClickHandler {
    /**
     * Holds the pending changes. executeBindings reads and clears it under synchronized(this).
     * Source bits: 1 selected config, 2 username, 4 connected state, 8 theme, 0x10 config mode,
     * 0x20 uuid, 0x40 labels, 0x80 password, 0x100 to 0x800 the four setters, 0x2000 full refresh.
     * The constructor replaces the -1 start value with 0x2000.
     */
    public long dirtyFlags = -1L;
    /**
     * Text listener with id 2, for the username field. The uuid and password listeners below use
     * ids 4 and 3. handleClick does nothing for any of these three ids.
     */
    public final IdListener usernameInputListener;
    /**
     * Each ClickListener is built with this binding and an id. handleClick acts on ids 1, 5, 6, 7
     * and 8 only.
     */
    public final ClickListener configClickListener;
    public final ClickListener pageClickListener;
    public final ClickListener loggerClickListener;
    public final ClickListener updateClickListener;
    public final ClickListener connectClickListener;
    public final IdListener uuidInputListener;
    public final IdListener passwordInputListener;

    public ConfigEditorBinding(View view) {
        // mapBindings gathers the layout's 24 bound views into an array indexed by binding
        // position. Index 0 is the root LinearLayout.
        this(view, ViewDataBinding.mapBindings(view, 24, null));
    }

    private ConfigEditorBinding(View view, Object[] bindings) {
        // Each array slot is cast to the view type that BindingBase expects in that parameter
        // position, so the slot order must match the layout's binding positions.
        super(view, (ImageView) bindings[21], (LinearLayout) bindings[20], (ImageView) bindings[23], (LinearLayout) bindings[22],
                (LinearLayout) bindings[18], (ImageView) bindings[19], (AppCompatButton) bindings[17], (LinearLayout) bindings[1],
                (ImageView) bindings[2], (ImageView) bindings[5], (TextView) bindings[4], (TextView) bindings[3], (EditText) bindings[11],
                (EditText) bindings[15], (EditText) bindings[8], (LinearLayout) bindings[9], (ImageView) bindings[10], (ImageView) bindings[12],
                (LinearLayout) bindings[6], (ImageView) bindings[7], (LinearLayout) bindings[13], (ImageView) bindings[14], (ImageView) bindings[16]);
        // Clears the plain tag on every bound view, including the root. Afterwards the root
        // carries this binding only under the keyed tag R.id.dataBinding, set below.
        loggerIcon.setTag(null);
        loggerButton.setTag(null);
        pageIcon.setTag(null);
        pageButton.setTag(null);
        updateButton.setTag(null);
        updateIcon.setTag(null);
        connectButton.setTag(null);
        configSelector.setTag(null);
        configIcon.setTag(null);
        configArrow.setTag(null);
        connectionModeText.setTag(null);
        configNameText.setTag(null);
        passwordInput.setTag(null);
        uuidInput.setTag(null);
        usernameInput.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        passwordGroup.setTag(null);
        btnFirstGroupExpand.setTag(null);
        btnFirstGroupIcon.setTag(null);
        btnFourthGroup.setTag(null);
        btnFourthGroupExpand.setTag(null);
        btnSecondGroup.setTag(null);
        btnSecondGroupExpand.setTag(null);
        btnThirdGroup.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // These ids must match the cases in handleClick: 1 config selector, 5 connect, 6 update, 7
        // logger, 8 page. Ids 2, 3 and 4 go to the three text fields.
        usernameInputListener = new IdListener(2, this);
        configClickListener = new ClickListener(this, 1);
        pageClickListener = new ClickListener(this, 8);
        loggerClickListener = new ClickListener(this, 7);
        updateClickListener = new ClickListener(this, 6);
        connectClickListener = new ClickListener(this, 5);
        uuidInputListener = new IdListener(4, this);
        passwordInputListener = new IdListener(3, this);
        // Setting only 0x2000 forces a full first pass. Every view mask in executeBindings
        // contains that bit, and that bit alone attaches the click and text listeners.
        synchronized (this) {
            dirtyFlags = 8192L;
        }
        requestRebind();
    }

    @Override
    public final void handleClick(int id) {
        // Dispatches on the listener id. Ids 5 to 8 need connectionModel and id 1 needs viewModel.
        // If the needed model is null, the click is dropped without effect. Any other id does
        // nothing.
        if (id != 1) {
            if (id != 5) {
                if (id != 6) {
                    if (id != 7) {
                        if (id == 8) {
                            DeviceStatusViewModel model = this.connectionModel;
                            if (model != null) {
                                // Signals.emit gets null together with the model's page event. The
                                // logger and update branches follow the same pattern with their
                                // own events.
                                Signals.emit(null, model.pageEvent);
                            }
                        }
                    } else {
                        DeviceStatusViewModel model = this.connectionModel;
                        if (model != null) {
                            Signals.emit(null, model.loggerEvent);
                        }
                    }
                } else {
                    DeviceStatusViewModel model = this.connectionModel;
                    if (model != null) {
                        Signals.emit(null, model.updateEvent);
                    }
                }
            } else {
                DeviceStatusViewModel model = this.connectionModel;
                if (model != null) {
                    // The toggle event carries the connected value as it stands at click time,
                    // which is the state before the toggle. It is null if that LiveData has no
                    // value yet.
                    model.toggleEvent.setValue(new Event(model.getConnected().getValue()));
                }
            }
        } else {
            ConfigViewModel model = this.viewModel;
            if (model != null) {
                // Unlike the setValue used for the toggle, postValue may be called off the main
                // thread. Observers get the event on a later main-thread pass.
                model.chooseConfigEvent.postValue(new Event(null));
            }
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Takes and clears the bits in one locked step. A change that arrives during this pass
        // sets fresh bits, and the next pass picks it up.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Each model is copied to a local once, so a setter that runs during this pass only
        // affects the next pass.
        ConfigViewModel viewModel = this.viewModel;
        DeviceStatusViewModel connectionModel = this.connectionModel;
        ConfigListViewModel statusModel = this.statusModel;
        ProfileModel profileModel = this.profileModel;
        AppCardModel fontModel = this.fontModel;
        // A derived bit. It is 2^34 when a config is selected and switches to 2^35 when none is.
        // Only 2^34 is tested later, to decide whether usesUsername must be read.
        long noConfigFlag = 17179869184L;
        boolean noConfig;
        ConfigItem config;
        String configName;
        int uuidVisibility;
        int configSelectorVisibility;
        boolean hasConfigName;
        LiveData selectedConfig;
        // 0x2551 joins selected config (1), config mode (0x10), labels (0x40), viewModel (0x100),
        // statusModel (0x400) and full refresh (0x2000). The label bits are included because the
        // config name text falls back to a label.
        if ((0x2551L & flags) != 0L) {
            if ((flags & 0x2541L) != 0L) {
                if (viewModel != null) {
                    selectedConfig = viewModel.getSelectedConfig();
                } else {
                    selectedConfig = null;
                }
                // Registers the LiveData at slot 0 so that later value changes reach onFieldChange
                // case 0.
                updateLiveDataRegistration(0, selectedConfig);
                if (selectedConfig != null) {
                    config = (ConfigItem) selectedConfig.getValue();
                } else {
                    config = null;
                }
                long configFlags = flags & 0x2101L;
                if (configFlags != 0L) {
                    noConfig = config == null;
                    if (configFlags != 0L) {
                        long updatedFlags;
                        // Example: with no config selected, config is null, so 0x200000 and 2^35
                        // are added. A selected config adds 0x100000 and 2^34 instead, and these
                        // two bits later allow usesPassword and usesUsername to be read.
                        if (noConfig) {
                            updatedFlags = flags | 0x200000L;
                            noConfigFlag = 34359738368L;
                        } else {
                            updatedFlags = flags | 0x100000L;
                        }
                        flags = updatedFlags | noConfigFlag;
                    }
                    boolean usesUuid;
                    if (config != null) {
                        usesUuid = config.usesUuid();
                    } else {
                        usesUuid = false;
                    }
                    if ((flags & 0x2101L) != 0L) {
                        flags |= usesUuid ? 8589934592L : 4294967296L;
                    }
                    // With no config, usesUuid stays false, so the UUID group gets 8 (View.GONE).
                    // 0 is View.VISIBLE.
                    if (!usesUuid) {
                        uuidVisibility = 8;
                    } else {
                        uuidVisibility = 0;
                    }
                } else {
                    noConfig = false;
                    uuidVisibility = 0;
                }
                if (config != null) {
                    configName = config.name;
                } else {
                    configName = null;
                }
                // A config whose name is null counts the same as no config. In that case bit
                // 0x1000000 is added, which later makes the choose-config label the fallback text.
                // 2^25 marks a present name.
                hasConfigName = configName != null;
                if ((flags & 0x2541L) != 0L) {
                    flags |= hasConfigName ? 33554432L : 16777216L;
                }
            } else {
                hasConfigName = false;
                noConfig = false;
                uuidVisibility = 0;
                selectedConfig = null;
                config = null;
                configName = null;
            }
            // 0x2110 covers config mode, viewModel and full refresh. Changing the selected config
            // alone does not touch the selector's visibility.
            long modeFlags = flags & 0x2110L;
            if (modeFlags != 0L) {
                LiveData configMode;
                if (viewModel != null) {
                    configMode = viewModel.configMode;
                } else {
                    configMode = null;
                }
                // The mode LiveData is registered at slot 4. safeUnbox turns a missing mode into
                // 0, so the selector stays visible.
                updateLiveDataRegistration(4, configMode);
                // Mode 1 hides the config selector
                boolean singleConfig = ViewDataBinding.safeUnbox(configMode != null ? (Integer) configMode.getValue() : null) == 1;
                if (modeFlags != 0L) {
                    flags |= singleConfig ? 137438953472L : 68719476736L;
                }
                if (singleConfig) {
                    configSelectorVisibility = 8;
                } else {
                    configSelectorVisibility = 0;
                }
            } else {
                configSelectorVisibility = 0;
            }
        } else {
            configSelectorVisibility = 0;
            uuidVisibility = 0;
            hasConfigName = false;
            noConfig = false;
            selectedConfig = null;
            config = null;
            configName = null;
        }
        // 0x2644 joins connected state (4), labels (0x40), connectionModel (0x200), statusModel
        // (0x400) and full refresh. The label bits are here because the connect button text
        // depends on both the state and the labels.
        long runningFlags = flags & 0x2644L;
        boolean stopped;
        boolean inputsEnabled;
        if (runningFlags != 0L) {
            LiveData running;
            if (connectionModel != null) {
                running = connectionModel.getConnected();
            } else {
                running = null;
            }
            updateLiveDataRegistration(2, running);
            // safeUnbox turns a missing value into false, so an unset connected LiveData counts as
            // stopped. Example: connected true gives stopped false and bit 0x10000000, which later
            // selects the stop label.
            stopped = !ViewDataBinding.safeUnbox(running != null ? (Boolean) running.getValue() : null);
            if (runningFlags != 0L) {
                if (stopped) {
                    flags |= 0x20000000L;
                } else {
                    flags |= 0x10000000L;
                }
            }
            if ((flags & 0x2204L) != 0L) {
                // Inputs are editable only while stopped. The narrower mask 0x2204 leaves out the
                // label bits, since labels do not affect the enabled state.
                inputsEnabled = ViewDataBinding.safeUnbox(stopped);
            } else {
                inputsEnabled = false;
            }
        } else {
            stopped = false;
            inputsEnabled = false;
        }
        Spanned usernameHint;
        Spanned uuidHint;
        Spanned passwordHint;
        LiveData labels;
        LabelMap labelMap;
        // Hints are rebuilt when labels (0x40), statusModel (0x400) or the full refresh is dirty.
        // The labels LiveData is registered at slot 6.
        if ((flags & 0x2440L) != 0L) {
            if (statusModel != null) {
                labels = statusModel.labels;
            } else {
                labels = null;
            }
            updateLiveDataRegistration(6, labels);
            if (labels != null) {
                labelMap = (LabelMap) labels.getValue();
            } else {
                labelMap = null;
            }
            LabelValue uuidLabel;
            LabelValue passwordLabel;
            LabelValue usernameLabel;
            if (labelMap != null) {
                // Each lookup passes a string resource as the default to labelMap.get. When there
                // is no label map at all, every hint stays null and the fields show no hint.
                passwordLabel = labelMap.get("LBL_PASSWORD", passwordInput.getResources().getString(R.string.auth_password));
                usernameLabel = labelMap.get("LBL_USERNAME", usernameInput.getResources().getString(R.string.auth_username));
                uuidLabel = labelMap.get("LBL_UUID", uuidInput.getResources().getString(R.string.auth_uuid));
            } else {
                passwordLabel = null;
                usernameLabel = null;
                uuidLabel = null;
            }
            if (passwordLabel != null) {
                String text = passwordLabel.text;
                // HtmlUtils.fromHtml turns the label text into a Spanned, so markup in the label
                // text is shown styled in the hint.
                passwordHint = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                passwordHint = null;
            }
            if (usernameLabel != null) {
                String text = usernameLabel.text;
                usernameHint = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                usernameHint = null;
            }
            if (uuidLabel != null) {
                String text = uuidLabel.text;
                uuidHint = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
            } else {
                uuidHint = null;
            }
        } else {
            labelMap = null;
            passwordHint = null;
            usernameHint = null;
            uuidHint = null;
            labels = null;
        }
        String username;
        String uuid;
        String password;
        // 0x28a2 joins username (2), uuid (0x20), password (0x80), profileModel (0x800) and full
        // refresh. Each field is re-read only when its own bit or a shared bit is dirty, so a
        // change to one value does not rewrite the other two fields.
        if ((flags & 0x28a2L) != 0L) {
            if ((flags & 0x2802L) != 0L) {
                LiveData usernameData;
                if (profileModel != null) {
                    usernameData = profileModel.username;
                } else {
                    usernameData = null;
                }
                updateLiveDataRegistration(1, usernameData);
                if (usernameData != null) {
                    username = (String) usernameData.getValue();
                } else {
                    username = null;
                }
            } else {
                username = null;
            }
            if ((flags & 0x2820L) != 0L) {
                LiveData uuidData;
                if (profileModel != null) {
                    uuidData = profileModel.uuid;
                } else {
                    uuidData = null;
                }
                updateLiveDataRegistration(5, uuidData);
                if (uuidData != null) {
                    uuid = (String) uuidData.getValue();
                } else {
                    uuid = null;
                }
            } else {
                uuid = null;
            }
            if ((flags & 0x2880L) != 0L) {
                LiveData passwordData;
                if (profileModel != null) {
                    passwordData = profileModel.password;
                } else {
                    passwordData = null;
                }
                updateLiveDataRegistration(7, passwordData);
                if (passwordData != null) {
                    password = (String) passwordData.getValue();
                } else {
                    password = null;
                }
            } else {
                password = null;
            }
        } else {
            password = null;
            uuid = null;
            username = null;
        }
        int buttonRadius;
        int buttonColor;
        int inputColor;
        int borderColor;
        int textColor;
        int pageVisibility;
        int loggerVisibility;
        int updateVisibility;
        boolean showConnectionMode;
        int inputRadius;
        int iconColor;
        // 0x3109 enters for theme (8), 0x1000 and full refresh. It also enters for config (1) and
        // viewModel (0x100), because the connection mode text combines theme and config. The theme
        // values themselves are recomputed only under 0x3008.
        if ((flags & 0x3109L) != 0L) {
            LiveData theme;
            if (fontModel != null) {
                theme = fontModel.getTheme();
            } else {
                theme = null;
            }
            updateLiveDataRegistration(3, theme);
            ThemeConfig themeConfig;
            if (theme != null) {
                themeConfig = (ThemeConfig) theme.getValue();
            } else {
                themeConfig = null;
            }
            long themeFlags = flags & 0x3008L;
            if (themeFlags != 0L) {
                ThemeValue loggerEnabledValue;
                ThemeValue borderColorValue;
                ThemeValue updateEnabledValue;
                ThemeValue textColorValue;
                ThemeValue iconColorValue;
                ThemeValue buttonRadiusValue;
                ThemeValue buttonColorValue;
                ThemeValue pageEnabledValue;
                ThemeValue inputColorValue;
                ThemeValue inputRadiusValue;
                if (themeConfig != null) {
                    iconColorValue = themeConfig.getColor("APP_ICON_COLOR");
                    buttonRadiusValue = themeConfig.getNumber("APP_BUTTON_RADIUS");
                    buttonColorValue = themeConfig.getColor("APP_BUTTON_COLOR");
                    pageEnabledValue = themeConfig.getFlag("APP_BTN_PAGE_ENABLED");
                    inputColorValue = themeConfig.getColor("APP_INPUT_COLOR");
                    inputRadiusValue = themeConfig.getNumber("APP_INPUT_RADIUS");
                    loggerEnabledValue = themeConfig.getFlag("APP_BTN_LOGGER_ENABLED");
                    borderColorValue = themeConfig.getColor("APP_BORDER_COLOR");
                    updateEnabledValue = themeConfig.getFlag("APP_BTN_UPDATE_ENABLED");
                    textColorValue = themeConfig.getColor("APP_TEXT_COLOR");
                } else {
                    loggerEnabledValue = null;
                    inputRadiusValue = null;
                    borderColorValue = null;
                    textColorValue = null;
                    buttonRadiusValue = null;
                    iconColorValue = null;
                    inputColorValue = null;
                    buttonColorValue = null;
                    pageEnabledValue = null;
                    updateEnabledValue = null;
                }
                // Missing theme entries leave null here. The lines below resolve them to defaults.
                String iconColorText = iconColorValue != null ? (String) iconColorValue.value : null;
                Integer buttonRadiusNumber = buttonRadiusValue != null ? (Integer) buttonRadiusValue.value : null;
                String buttonColorText = buttonColorValue != null ? (String) buttonColorValue.value : null;
                Boolean pageEnabledFlag = pageEnabledValue != null ? (Boolean) pageEnabledValue.value : null;
                String inputColorText = inputColorValue != null ? (String) inputColorValue.value : null;
                Integer inputRadiusNumber = inputRadiusValue != null ? (Integer) inputRadiusValue.value : null;
                Boolean loggerEnabledFlag = loggerEnabledValue != null ? (Boolean) loggerEnabledValue.value : null;
                String borderColorText = borderColorValue != null ? (String) borderColorValue.value : null;
                Boolean updateEnabledFlag = updateEnabledValue != null ? (Boolean) updateEnabledValue.value : null;
                String textColorText;
                if (textColorValue != null) {
                    textColorText = (String) textColorValue.value;
                } else {
                    textColorText = null;
                }
                // Colors fall back to the default strings given to parseOrDefault, radii unbox to
                // 0 and enable flags unbox to false. Example: with no APP_BTN_PAGE_ENABLED entry,
                // pageEnabledFlag is null, pageEnabled is false and the page button gets 8. Only
                // the border color is parsed without a default.
                iconColor = ColorParser.parseOrDefault(iconColorText, "#FFFFFF");
                buttonRadius = ViewDataBinding.safeUnbox(buttonRadiusNumber);
                buttonColor = ColorParser.parseOrDefault(buttonColorText, "#1d242e73");
                boolean pageEnabled = ViewDataBinding.safeUnbox(pageEnabledFlag);
                inputColor = ColorParser.parseOrDefault(inputColorText, "#1d242e73");
                inputRadius = ViewDataBinding.safeUnbox(inputRadiusNumber);
                boolean loggerEnabled = ViewDataBinding.safeUnbox(loggerEnabledFlag);
                borderColor = ColorParser.parse(borderColorText);
                boolean updateEnabled = ViewDataBinding.safeUnbox(updateEnabledFlag);
                textColor = ColorParser.parseOrDefault(textColorText, "#FFFFFF");
                if (themeFlags != 0L) {
                    flags |= pageEnabled ? 524288L : 262144L;
                }
                if ((flags & 0x3008L) != 0L) {
                    flags |= loggerEnabled ? 8388608L : 4194304L;
                }
                if ((flags & 0x3008L) != 0L) {
                    flags |= updateEnabled ? 2147483648L : 1073741824L;
                }
                pageVisibility = pageEnabled ? 0 : 8;
                loggerVisibility = loggerEnabled ? 0 : 8;
                if (!updateEnabled) {
                    updateVisibility = 8;
                } else {
                    updateVisibility = 0;
                }
            } else {
                iconColor = 0;
                loggerVisibility = 0;
                borderColor = 0;
                textColor = 0;
                inputColor = 0;
                inputRadius = 0;
                buttonRadius = 0;
                buttonColor = 0;
                pageVisibility = 0;
                updateVisibility = 0;
            }
            ThemeValue showModeValue;
            // Read outside the 0x3008 branch because a config change alone must also rebuild the
            // mode text. A true value adds bit 0x20000, which gates the call to getConnectionMode
            // below.
            if (themeConfig != null) {
                showModeValue = themeConfig.getFlag("APP_SHOW_CONNECTION_MODE");
            } else {
                showModeValue = null;
            }
            showConnectionMode = ViewDataBinding.safeUnbox(showModeValue != null ? (Boolean) showModeValue.value : null);
            if ((flags & 0x3109L) != 0L) {
                flags |= showConnectionMode ? 131072L : 65536L;
            }
        } else {
            iconColor = 0;
            loggerVisibility = 0;
            buttonRadius = 0;
            borderColor = 0;
            textColor = 0;
            buttonColor = 0;
            showConnectionMode = false;
            pageVisibility = 0;
            inputColor = 0;
            inputRadius = 0;
            updateVisibility = 0;
        }
        String connectionMode;
        boolean usesPassword;
        boolean usesUsername;
        // Tests the derived bits 2^34, 0x100000 and 0x20000, so config properties are read only
        // when a config exists or the mode is to be shown. Example: if only the theme changed,
        // config is still null from the first block, so it is fetched again from viewModel here.
        if ((0x400120000L & flags) != 0L) {
            if (viewModel != null) {
                selectedConfig = viewModel.getSelectedConfig();
            }
            updateLiveDataRegistration(0, selectedConfig);
            if (selectedConfig != null) {
                config = (ConfigItem) selectedConfig.getValue();
            }
            if ((flags & 0x100000L) != 0L && config != null) {
                usesPassword = config.usesPassword();
            } else {
                usesPassword = false;
            }
            if ((flags & 0x400000000L) != 0L && config != null) {
                usesUsername = config.usesUsername();
            } else {
                usesUsername = false;
            }
            if ((flags & 0x20000L) != 0L && config != null) {
                connectionMode = config.getConnectionMode();
            } else {
                connectionMode = null;
            }
        } else {
            usesPassword = false;
            usesUsername = false;
            connectionMode = null;
        }
        Object configText;
        Spanned startLabel;
        Spanned buttonLabel;
        // 0x31000000 covers the derived bits for no config name (0x1000000), connected
        // (0x10000000) and stopped (0x20000000). labels and labelMap are fetched again in case the
        // hint block did not run.
        if ((flags & 0x31000000L) != 0L) {
            if (statusModel != null) {
                labels = statusModel.labels;
            }
            updateLiveDataRegistration(6, labels);
            if (labels != null) {
                labelMap = (LabelMap) labels.getValue();
            }
            Spanned chooseConfigLabel;
            if ((flags & 0x1000000L) != 0L) {
                LabelValue label;
                if (labelMap != null) {
                    label = labelMap.get("LBL_CHOOSE_CONFIG",
                            configNameText.getResources().getString(R.string.choose_config));
                } else {
                    label = null;
                }
                if (label != null) {
                    String text = label.text;
                    chooseConfigLabel = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
                } else {
                    chooseConfigLabel = null;
                }
            } else {
                chooseConfigLabel = null;
            }
            // Every path in this branch sets configText to the choose-config label, which is null
            // unless bit 0x1000000 was set. A config name replaces it further down.
            if ((flags & 0x10000000L) != 0L) {
                LabelValue label;
                if (labelMap != null) {
                    Resources resources = connectButton.getResources();
                    configText = chooseConfigLabel;
                    label = labelMap.get("LBL_BTN_STOP", resources.getString(R.string.btn_stop_vpn));
                } else {
                    configText = chooseConfigLabel;
                    label = null;
                }
                if (label != null) {
                    String text = label.text;
                    buttonLabel = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
                } else {
                    buttonLabel = null;
                }
            } else {
                configText = chooseConfigLabel;
                buttonLabel = null;
            }
            if ((flags & 0x20000000L) != 0L) {
                LabelValue label;
                if (labelMap != null) {
                    label = labelMap.get("LBL_BTN_START", connectButton.getResources().getString(R.string.btn_start_vpn));
                } else {
                    label = null;
                }
                if (label != null) {
                    String text = label.text;
                    startLabel = HtmlUtils.fromHtml("value", text, text, "fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY)");
                } else {
                    startLabel = null;
                }
            } else {
                startLabel = null;
            }
        } else {
            buttonLabel = null;
            startLabel = null;
            configText = null;
        }
        // When the theme mask is dirty, the mode text is empty if showConnectionMode is false.
        // Otherwise it is connectionMode, which is null unless bit 0x20000 was set and a config
        // exists.
        String connectionModeLabel = (flags & 0x3109L) != 0L ? !showConnectionMode ? "" : connectionMode : null;
        long groupFlags = flags & 0x2101L;
        int passwordVisibility;
        int usernameVisibility;
        if (groupFlags != 0L) {
            // Without a selected config all input groups are shown
            if (noConfig) {
                usesPassword = true;
            }
            if (noConfig) {
                usesUsername = true;
            }
            if (groupFlags != 0L) {
                flags |= usesPassword ? 32768L : 16384L;
            }
            if ((flags & 0x2101L) != 0L) {
                flags |= usesUsername ? 134217728L : 67108864L;
            }
            // Example: a config that uses neither password nor username gives both groups 8. With
            // no config, both groups are forced to 0, while the UUID group keeps the 8 set
            // earlier.
            passwordVisibility = usesPassword ? 0 : 8;
            usernameVisibility = usesUsername ? 0 : 8;
        } else {
            usernameVisibility = 0;
            passwordVisibility = 0;
        }
        long configTextFlags = flags & 0x2541L;
        // When this mask is dirty and the config has a name, the name replaces the choose-config
        // label. Otherwise configText keeps that label, or stays null if the label branch did not
        // run.
        if (configTextFlags != 0L) {
            if (hasConfigName) {
                configText = configName;
            }
        } else {
            configText = null;
        }
        long buttonLabelFlags = flags & 0x2644L;
        // When stopped, the button shows the start label. When connected, it keeps the stop label
        // built above.
        if (buttonLabelFlags != 0L) {
            if (stopped) {
                buttonLabel = startLabel;
            }
        } else {
            buttonLabel = null;
        }
        // Applies the theme to every view at once. The four buttons share the button color and
        // radius, the selector and input groups share the input color, border and radius, and the
        // text fields use textColor for both text and hints.
        if ((flags & 0x3008L) != 0L) {
            BindingAdapters.setTint(loggerIcon, textColor);
            this.loggerButton.setVisibility(loggerVisibility);
            BindingAdapters.setBackgroundTint(this.loggerButton, buttonColor);
            LinearLayout loggerLayout = this.loggerButton;
            // Theme radii are ints and are widened to float for setCornerRadius.
            float buttonCornerRadius = buttonRadius;
            BindingAdapters.setCornerRadius(loggerLayout, buttonCornerRadius);
            BindingAdapters.setTint(pageIcon, textColor);
            pageButton.setVisibility(pageVisibility);
            BindingAdapters.setBackgroundTint(pageButton, buttonColor);
            BindingAdapters.setCornerRadius(pageButton, buttonCornerRadius);
            updateButton.setVisibility(updateVisibility);
            BindingAdapters.setBackgroundTint(updateButton, buttonColor);
            BindingAdapters.setCornerRadius(updateButton, buttonCornerRadius);
            BindingAdapters.setTint(updateIcon, textColor);
            connectButton.setTextColor(textColor);
            BindingAdapters.setBackgroundTint(connectButton, buttonColor);
            BindingAdapters.setCornerRadius(connectButton, buttonCornerRadius);
            BindingAdapters.setBackgroundTint(configSelector, inputColor);
            BindingAdapters.setBorderColor(configSelector, borderColor);
            LinearLayout selectorLayout = configSelector;
            float inputCornerRadius = inputRadius;
            BindingAdapters.setCornerRadius(selectorLayout, inputCornerRadius);
            BindingAdapters.setTint(this.configIcon, iconColor);
            BindingAdapters.setTint(configArrow, iconColor);
            connectionModeText.setTextColor(textColor);
            configNameText.setTextColor(textColor);
            passwordInput.setTextColor(textColor);
            passwordInput.setHintTextColor(textColor);
            uuidInput.setTextColor(textColor);
            uuidInput.setHintTextColor(textColor);
            usernameInput.setTextColor(textColor);
            usernameInput.setHintTextColor(textColor);
            BindingAdapters.setBackgroundTint(passwordGroup, inputColor);
            BindingAdapters.setBorderColor(passwordGroup, borderColor);
            BindingAdapters.setCornerRadius(passwordGroup, inputCornerRadius);
            BindingAdapters.setTint(btnFirstGroupExpand, iconColor);
            BindingAdapters.setTint(btnFirstGroupIcon, iconColor);
            BindingAdapters.setBackgroundTint(btnFourthGroup, inputColor);
            BindingAdapters.setBorderColor(btnFourthGroup, borderColor);
            BindingAdapters.setCornerRadius(btnFourthGroup, inputCornerRadius);
            BindingAdapters.setTint(btnFourthGroupExpand, iconColor);
            BindingAdapters.setBackgroundTint(btnSecondGroup, inputColor);
            BindingAdapters.setBorderColor(btnSecondGroup, borderColor);
            BindingAdapters.setCornerRadius(btnSecondGroup, inputCornerRadius);
            BindingAdapters.setTint(btnSecondGroupExpand, iconColor);
            BindingAdapters.setTint(btnThirdGroup, iconColor);
        }
        // Bit 0x2000 is set in the constructor and by no other code in this class, so listeners
        // are attached during the first pass. configSelector gets its listener directly, while the
        // other views go through BindingAdapters.
        if ((0x2000L & flags) != 0L) {
            BindingAdapters.setClickListener(this.loggerButton, loggerClickListener);
            BindingAdapters.setClickListener(pageButton, pageClickListener);
            BindingAdapters.setClickListener(updateButton, updateClickListener);
            BindingAdapters.setClickListener(connectButton, connectClickListener);
            configSelector.setOnClickListener(configClickListener);
            BindingAdapters.setTextListener(passwordInput, passwordInputListener);
            BindingAdapters.setTextListener(uuidInput, uuidInputListener);
            BindingAdapters.setTextListener(usernameInput, usernameInputListener);
        }
        if (buttonLabelFlags != 0L) {
            // The connect button text is rewritten whenever the connected state, connectionModel,
            // labels or statusModel changed.
            TextViewAdapters.setText(connectButton, buttonLabel);
        }
        if ((flags & 0x2110L) != 0L) {
            configSelector.setVisibility(configSelectorVisibility);
        }
        if ((flags & 0x3109L) != 0L) {
            TextViewAdapters.setText(connectionModeText, connectionModeLabel);
        }
        if (configTextFlags != 0L) {
            TextViewAdapters.setText(configNameText, (CharSequence) configText);
        }
        if ((flags & 0x2204L) != 0L) {
            // All three inputs share one enabled state, so they lock together while connected.
            passwordInput.setEnabled(inputsEnabled);
            uuidInput.setEnabled(inputsEnabled);
            usernameInput.setEnabled(inputsEnabled);
        }
        if ((flags & 0x2440L) != 0L) {
            // A null hint clears any hint set before, which happens when the label map is absent.
            passwordInput.setHint(passwordHint);
            uuidInput.setHint(uuidHint);
            usernameInput.setHint(usernameHint);
        }
        if ((flags & 0x2880L) != 0L) {
            // Each field is written only under its own mask. When the profile or its value is
            // absent, TextViewAdapters.setText receives null.
            TextViewAdapters.setText(passwordInput, password);
        }
        if ((flags & 0x2820L) != 0L) {
            TextViewAdapters.setText(uuidInput, uuid);
        }
        if ((flags & 0x2802L) != 0L) {
            TextViewAdapters.setText(usernameInput, username);
        }
        if ((flags & 0x2101L) != 0L) {
            // passwordGroup follows usesPassword, btnFourthGroup follows usesUsername and
            // btnSecondGroup follows usesUuid.
            passwordGroup.setVisibility(passwordVisibility);
            btnFourthGroup.setVisibility(usernameVisibility);
            btnSecondGroup.setVisibility(uuidVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        boolean changed = false;
        switch (localFieldId) {
            case 0:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    // Handled inline, unlike the other slots. It sets bit 1, which feeds the
                    // config name, the group visibility and the config-dependent mode text.
                    if (fieldId == 0) {
                        synchronized (this) {
                            dirtyFlags |= 1L;
                            changed = true;
                        }
                    }
                    return changed;
                }
            case 1:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    return onUsernameChange(fieldId);
                }
            case 2:
                {
                    LiveData liveData = (LiveData) object;
                    return onRunningChange(fieldId);
                }
            case 3:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    return onThemeChange(fieldId);
                }
            case 4:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    return onConfigModeChange(fieldId);
                }
            case 5:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    return onUuidChange(fieldId);
                }
            case 6:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    return onLabelsChange(fieldId);
                }
            case 7:
                {
                    MutableLiveData liveData = (MutableLiveData) object;
                    return onPasswordChange(fieldId);
                }
            default:
                return false;
        }
    }

    @Override
    public final void setViewModel(ConfigViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final void setConnectionModel(DeviceStatusViewModel connectionModel) {
        this.connectionModel = connectionModel;
        synchronized (this) {
            dirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public final void setStatusModel(ConfigListViewModel statusModel) {
        this.statusModel = statusModel;
        synchronized (this) {
            dirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(8);
        requestRebind();
    }

    @Override
    public final void setProfileModel(ProfileModel profileModel) {
        this.profileModel = profileModel;
        synchronized (this) {
            dirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(9);
        requestRebind();
    }

    public final boolean onThemeChange(int fieldId) {
        // Slot 3. Bit 8 makes the next pass re-read every theme value and the mode text.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8L;
                return true;
            }
        }
        return false;
    }

    public final boolean onConfigModeChange(int fieldId) {
        // Slot 4. Bit 0x10 recomputes only the visibility of the config selector.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    public final boolean onRunningChange(int fieldId) {
        // Slot 2. Bit 4 recomputes the connect button text and whether the inputs are enabled.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4L;
                return true;
            }
        }
        return false;
    }

    public final boolean onLabelsChange(int fieldId) {
        // Slot 6. Bit 0x40 rebuilds the hints, the choose-config text and the start or stop label.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    public final boolean onPasswordChange(int fieldId) {
        // Slot 7. Bit 0x80 rewrites only the password field.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    public final boolean onUsernameChange(int fieldId) {
        // Slot 1. Bit 2 rewrites only the username field.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2L;
                return true;
            }
        }
        return false;
    }

    public final boolean onUuidChange(int fieldId) {
        // Slot 5. Bit 0x20 rewrites only the UUID field.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }
}
