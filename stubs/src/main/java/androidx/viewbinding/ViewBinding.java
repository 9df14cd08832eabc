// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding is not served on Maven Central).
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
