// Stand-in for react-native-ble-manager, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package it.innove;

import com.facebook.react.shell.MainReactPackage;

public class BleManagerPackage extends MainReactPackage {
}
