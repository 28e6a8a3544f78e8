// Stand-in for react-native-ble-manager's UUIDHelper: parses a UUID string.
package it.innove;

import java.util.UUID;

public class UUIDHelper {

    /**
     * Short 16- or 32-bit forms throw here; the library expands them.
     */
    public static UUID uuidFromString(String uuid) {
        return UUID.fromString(uuid);
    }
}
