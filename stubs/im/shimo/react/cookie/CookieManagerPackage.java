// Stand-in for react-native-cookie, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package im.shimo.react.cookie;

import com.facebook.react.shell.MainReactPackage;

public class CookieManagerPackage extends MainReactPackage {
}
