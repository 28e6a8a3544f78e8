// Stand-in for Realm's React Native binding, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package io.realm.react;

import com.facebook.react.shell.MainReactPackage;

public class RealmReactPackage extends MainReactPackage {
}
