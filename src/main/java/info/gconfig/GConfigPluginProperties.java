package info.gconfig;

/**
 * List of properties that could be applied via CLI.
 */
public enum GConfigPluginProperties {

    /**
     * Property that is used in order to pass override configuration via CLI.
     */
    PROPERTY("gc.prop."),

    /**
     * This property help to apply special environment configuration on the fly without plugin configuration adjusting.
     */
    ENVIRONMENT("gc.env");

    /**
     * PROPERTY is a prefix that is stripped from the key. For example, the project property
     * "gc.prop.db.url=x" becomes the config "db.url" with value "x".
     */
    private final String propertyName;

    GConfigPluginProperties(final String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
