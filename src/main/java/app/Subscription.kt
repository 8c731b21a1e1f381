package app

/** A handle to a registration that can be cancelled (see `app.subscription.Subscriptions`). */
interface Subscription {
    fun unsubscribe()

    fun isUnsubscribed(): Boolean
}
