// Stand-in for react-native-localization, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package com.babisoft.ReactNativeLocalization;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeLocalizationPackage extends MainReactPackage {
}
