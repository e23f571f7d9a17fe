package app.core.billing;

/**
 * Adds no members of its own. Use the shared INSTANCE rather than new objects.
 */
public final class EmptyBillingListener implements c.b.a.a.b_2 {
    public static final EmptyBillingListener INSTANCE = new EmptyBillingListener();
}
