/*
 * Supplies one shared Subscription that always reports itself unsubscribed; empty() returns that
 * same instance on every call.
 */
package app.subscription;

import app.Subscription;

public final class Subscriptions {

    public static final EmptySubscription EMPTY;
    static {
        EMPTY = new EmptySubscription();
    }

    public static Subscription empty() {
        return EMPTY;
    }

    /** A subscription that is always unsubscribed and ignores unsubscribe calls. */
    public static final class EmptySubscription implements Subscription {

        public EmptySubscription() {
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isUnsubscribed() {
            // Always true, since unsubscribe does nothing and there is no state to change.
            return true;
        }
    }
}
