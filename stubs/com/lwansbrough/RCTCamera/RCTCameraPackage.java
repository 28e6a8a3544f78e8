// Stand-in for react-native-camera, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package com.lwansbrough.RCTCamera;

import com.facebook.react.shell.MainReactPackage;

public class RCTCameraPackage extends MainReactPackage {
}
