// Stand-in for react-native-zip-archive, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package com.rnziparchive;

import com.facebook.react.shell.MainReactPackage;

public class RNZipArchivePackage extends MainReactPackage {
}
