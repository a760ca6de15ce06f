package model

import app.config.ConfigItem

/** A group of configs in the chooser: its title, its colour (`#RRGGBB`) and its configs. */
class ConfigCategory(
    @JvmField val title: String,
    @JvmField val color: String,
    @JvmField val configs: MutableList<ConfigItem>,
    @JvmField val order: Int = 0,
)
