// Stand-in for chauthai's ViewBinderHelper (library not served by any registry here): keeps each
// SwipeRevealLayout row's open state by the id it is bound with, so a recycled layout shows the
// state of the row it now holds; with open-only-one, opening a row closes the others.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's helper also offers saveStates and restoreStates through a Bundle, and per-id
 * lockSwipe. This stub keeps states in memory only and has neither.
 */
public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        // A recycled layout no longer shows the row it was bound to before.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateListener(null);
        Boolean open = openStates.get(id);
        if (open != null && open) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean opened) {
                openStates.put(id, opened);
                if (opened && openOnlyOne) {
                    for (Map.Entry<String, Boolean> entry : openStates.entrySet()) {
                        if (!entry.getKey().equals(id) && entry.getValue()) {
                            entry.setValue(false);
                            SwipeRevealLayout other = layouts.get(entry.getKey());
                            if (other != null) {
                                other.close(true);
                            }
                        }
                    }
                }
            }
        });
    }
}
