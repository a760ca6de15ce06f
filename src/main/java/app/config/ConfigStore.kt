package app.config

/** Where the check-user dialog keeps its config helper; the dialog holds none yet. */
class ConfigStore
