// Stand-in for react-native-image-resizer, a React Native plug-in that needs the real React Native: a package that
// registers nothing, like the MainReactPackage stand-in it extends.
package fr.bamlab.rnimageresizer;

import com.facebook.react.shell.MainReactPackage;

public class ImageResizerPackage extends MainReactPackage {
}
