/*
 * Exposes one fixed Android resource id as a static constant.
 */
package app.backgroundlocation;

public final class LocationResourceIds {
    public static final int resourceId;
    static { resourceId = 2131230860; }
}
