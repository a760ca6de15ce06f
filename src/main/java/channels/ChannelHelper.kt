package channels

/** The services' second name for the one notification channel helper. */
typealias ChannelHelper = helpers.NotificationHelper
