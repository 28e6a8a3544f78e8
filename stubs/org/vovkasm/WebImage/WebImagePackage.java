// Stand-in for react-native-web-image, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package org.vovkasm.WebImage;

import com.facebook.react.shell.MainReactPackage;

public class WebImagePackage extends MainReactPackage {
}
