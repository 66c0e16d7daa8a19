package unnamed;

public class DeviceUtils {

    // Deleting content:// items is allowed on every device the app supports.
    public static boolean isDeleteRestricted() {
        return false;
    }
}
