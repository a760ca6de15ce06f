package app.checkuser

/** The account refresh control is the account dialog's refresh button. */
typealias RefreshFragment = app.dialogs.AccountDialog
