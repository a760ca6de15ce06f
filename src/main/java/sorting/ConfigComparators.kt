package sorting

import app.config.ConfigItem
import model.ConfigCategory

/** The chooser's orders: by the data's order, then by name. */
object ConfigComparators {

    @JvmField
    val CONFIG_ORDER: Comparator<ConfigItem> = compareBy<ConfigItem> { it.order }.thenBy { it.name }

    @JvmField
    val CATEGORY_ORDER: Comparator<ConfigCategory> = compareBy<ConfigCategory> { it.order }.thenBy { it.title }
}
