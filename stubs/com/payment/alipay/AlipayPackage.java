// Stand-in for the Alipay payment plug-in, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package com.payment.alipay;

import com.facebook.react.shell.MainReactPackage;

public class AlipayPackage extends MainReactPackage {
}
