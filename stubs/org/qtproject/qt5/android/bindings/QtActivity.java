// Stand-in for Qt 5's Android binding QtActivity, which the app gets from Qt and no registry
// serves. The real one also starts Qt's native runtime; that is not rebuilt here, so this is a
// plain Activity for BslAlbumActivity to extend.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
