/*
 * A ViewModel that owns one CompactArray store and exposes a StoreFactory built with argument 1.
 */
package app.store;

import androidx.fragment.app.StoreFactory;
import androidx.lifecycle.ViewModel;

import collection.CompactArray;

import util.Checks;

/**
 * Holds an array-backed store whose entries are released in {@link #onCleared()}.
 */
public final class ClearableStore extends ViewModel {
    public static final StoreFactory FACTORY =
            new StoreFactory(1);

    public final CompactArray store =
            new CompactArray();

    @Override
    public final void onCleared() {
        // Reading the field once means the size check and the clearing below both act on the same
        // array object.
        CompactArray store = this.store;
        int size = store.size;
        if (size > 0) {
            Checks.check(store.values[0]);
            throw null;
        }
        Object[] values = store.values;
        // Only slots below size are nulled, and size is then reset to zero, so the backing array
        // is kept for reuse rather than replaced.
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        store.size = 0;
    }
}
