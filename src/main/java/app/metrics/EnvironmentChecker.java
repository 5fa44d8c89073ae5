/*
 * One shared instance holds four independent flags that other code reads through the getters and
 * sets through the setters, and no setter changes another flag. By default reporting, collection
 * and tracking are allowed and the user is not opted out, so everything stays on until a setter is
 * called.
 */
package app.metrics;

/** The switches for what the app collects and reports; the start or a test sets them. */
public class EnvironmentChecker {
    private static final EnvironmentChecker instance = new EnvironmentChecker();

    /**
     * Setting this true does not clear the other three flags; callers must check it separately.
     */
    private boolean optedOut = false;
    private boolean reportingAllowed = true;
    private boolean collectionAllowed = true;
    private boolean trackingAllowed = true;

    public static EnvironmentChecker getInstance() {
        return instance;
    }

    public boolean isOptedOut() {
        return optedOut;
    }

    public boolean isReportingAllowed() {
        return reportingAllowed;
    }

    public boolean isCollectionAllowed() {
        return collectionAllowed;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    public void setOptedOut(boolean value) {
        optedOut = value;
    }

    public void setReportingAllowed(boolean value) {
        reportingAllowed = value;
    }

    public void setCollectionAllowed(boolean value) {
        collectionAllowed = value;
    }

    public void setTrackingAllowed(boolean value) {
        trackingAllowed = value;
    }
}
