// Stand-in for react-native-qq (QQ SDK sign-in and sharing), a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package me.vanpan.rctqqsdk;

import com.facebook.react.shell.MainReactPackage;

public class QQSDKPackage extends MainReactPackage {
}
