package app.subscription;

import app.CookieHolder;

public final class Subscriptions {

    public static final EmptySubscription EMPTY;
    static {
        EMPTY = new EmptySubscription();
    }

    /**
     * Always returns the one shared instance, so callers may compare results by identity.
     */
    public static CookieHolder empty() {
        return EMPTY;
    }

    /** A subscription that is always unsubscribed and ignores unsubscribe calls. */
    public static final class EmptySubscription implements CookieHolder {

        public EmptySubscription() {
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isUnsubscribed() {
            // Reports unsubscribed from creation, as unsubscribe has nothing to release.
            return true;
        }
    }
}
