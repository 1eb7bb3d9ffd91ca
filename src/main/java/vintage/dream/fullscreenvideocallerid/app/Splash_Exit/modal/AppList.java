package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal;

/**
 * One app of the app-link server's lists: its name, package and icon URL.
 */
public class AppList {

    private String name;
    private String packageName;
    private String icon;

    public AppList(String name, String packageName, String icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }
}
