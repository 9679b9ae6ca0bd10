/*
 * Subclasses implement populateNodeInfo to copy a NodeInfoState into an AccessibilityNodeInfo; the
 * base class only stores an int code.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Fills in accessibility node info for a view from its semantic state.
 */
public abstract class NodeInfoDelegate {
    /** Held as given; nothing here reads it. */
    public final int code;

    public NodeInfoDelegate(int code) {
        this.code = code;
    }

    public abstract void populateNodeInfo(AccessibilityNodeInfo node, NodeInfoState state);
}
