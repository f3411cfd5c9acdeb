// Stand-in for androidx.viewbinding.ViewBinding (androidx viewbinding is not served here); not the real library.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
