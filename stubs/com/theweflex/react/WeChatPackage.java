// Stand-in for react-native-wechat (WeChat sign-in and sharing), a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package com.theweflex.react;

import com.facebook.react.shell.MainReactPackage;

public class WeChatPackage extends MainReactPackage {
}
