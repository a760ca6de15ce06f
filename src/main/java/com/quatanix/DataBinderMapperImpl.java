/*
 * Turns a layout resource id and its inflated root view into the matching generated
 * ViewDataBinding. A static SparseIntArray, filled once when the class loads, maps each resource
 * id to a small key, and getDataBinder switches on that key. Before building a binding it requires
 * the root view's tag and compares it with the expected "layout/<name>_0" string.
 * collectDependencies adds the base adapters library mapper to the data binding framework's
 * lookups.
 */
package com.quatanix;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.andromedavpn.pro.R;

import app.databinding.ActivityLoggerBinding;
import app.databinding.ConnectionCardBinding;
import app.databinding.UpdateDialogBinding;
import app.databinding.AlertDialogBinding;
import app.databinding.ConfigsFragmentBinding;
import app.databinding.ConfigEditorBinding;
import app.databinding.CategoryItemBinding;
import app.databinding.ConfigItemBinding;
import app.databinding.LogItemBinding;
import app.databinding.VpnWebViewBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps layout resource ids to the generated binding classes. Each layout must have its own entry
 * in layoutIds and its own case in getDataBinder(); if either is missing, that layout gets null
 * instead of failing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Its values 1 to 10 are only switch keys. They must match getDataBinder()'s cases exactly, so
     * renumbering one side alone sends a layout to the wrong binding.
     */
    public static final SparseIntArray layoutIds;

    static {
        // The capacity of 10 matches the ten puts below, so the array needs no growth while it is
        // filled.
        SparseIntArray sparseIntArray = new SparseIntArray(10);
        layoutIds = sparseIntArray;
        sparseIntArray.put(R.layout.activity_logger, 1);
        sparseIntArray.put(R.layout.activity_main, 2);
        sparseIntArray.put(R.layout.dialog, 3);
        sparseIntArray.put(R.layout.dialog_app_update, 4);
        sparseIntArray.put(R.layout.dialog_config, 5);
        sparseIntArray.put(R.layout.fragment_config, 6);
        sparseIntArray.put(R.layout.item_category, 7);
        sparseIntArray.put(R.layout.item_config, 8);
        sparseIntArray.put(R.layout.item_logger, 9);
        sparseIntArray.put(R.layout.layout_webview, 10);
    }

    @Override
    public final List collectDependencies() {
        ArrayList result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        // SparseIntArray.get returns 0 for an absent key, so an id outside the ten registered
        // layouts gives 0, fails the > 0 test and skips the tag check.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only after the id has matched, so unregistered layouts never need
            // one, while a registered layout whose root has no tag throws instead of returning
            // null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }

            switch(localizedLayoutId) {
                case 1: {
                    // equals is called on the literal, so any tag object can be compared without a
                    // null or type check; a tag that is not this exact string, such as a different
                    // suffix than _0, reaches the throw.
                    if("layout/activity_logger_0".equals(tag)) {
                        return new ActivityLoggerBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for activity_logger is invalid. Received: " + tag);
                }
                case 2: {
                    if("layout/activity_main_0".equals(tag)) {
                        // Binding class names do not follow layout names here; for example
                        // dialog_config builds ConfigsFragmentBinding and fragment_config builds
                        // ConfigEditorBinding, so read a layout's binding from its case.
                        return new ConnectionCardBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case 3: {
                    if("layout/dialog_0".equals(tag)) {
                        return new AlertDialogBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog is invalid. Received: " + tag);
                }
                case 4: {
                    if("layout/dialog_app_update_0".equals(tag)) {
                        return new UpdateDialogBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_app_update is invalid. Received: " + tag);
                }
                case 5: {
                    if("layout/dialog_config_0".equals(tag)) {
                        return new ConfigsFragmentBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_config is invalid. Received: " + tag);
                }
                case 6: {
                    if("layout/fragment_config_0".equals(tag)) {
                        return new ConfigEditorBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_config is invalid. Received: " + tag);
                }
                case 7: {
                    if("layout/item_category_0".equals(tag)) {
                        return new CategoryItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_category is invalid. Received: " + tag);
                }
                case 8: {
                    if("layout/item_config_0".equals(tag)) {
                        return new ConfigItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_config is invalid. Received: " + tag);
                }
                case 9: {
                    if("layout/item_logger_0".equals(tag)) {
                        return new LogItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_logger is invalid. Received: " + tag);
                }
                case 10: {
                    if("layout/layout_webview_0".equals(tag)) {
                        return new VpnWebViewBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for layout_webview is invalid. Received: " + tag);
                }
            }
        }
        // Null is the only result here that is neither a binding nor an exception, and it happens
        // when the lookup gave 0 or gave a key that has no case.
        return null;
    }
}
