/*
 * One type for both SwipeRefreshLayout callbacks, so a single object can serve both.
 */
package input;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface InputCallback
        extends SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {
}
