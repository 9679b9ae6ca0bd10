/*
 * Fills an AccessibilityNodeInfo according to the variant. Variants 0 and 1 present the node as a
 * spinner that can open a popup. Any other variant presents it as a progress bar whose range is
 * parsed from the state's min, max and value strings. A missing or unparsable bound is widened to
 * negative or positive infinity, and an unparsable value falls back to a fixed zero range.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityInfoPopulator extends NodeInfoDelegate {
    /**
     * Chooses the node shape in populateNodeInfo; 0 and 1 give the same result, and every other
     * value gives the progress-bar path.
     */
    public final int variant;

    public AccessibilityInfoPopulator(int i) {
        super(3);
        this.variant = i;
    }

    @Override
    public final void populateNodeInfo(AccessibilityNodeInfo node, NodeInfoState t) {
        float parseFloat;
        switch (this.variant) {
            case 0:
                node.setClassName("android.widget.Spinner");
                node.setCanOpenPopup(true);
                return;
            case 1:
                node.setClassName("android.widget.Spinner");
                node.setCanOpenPopup(true);
                return;
            default:
                node.setClassName("android.widget.ProgressBar");
                // Without a value string, only the class name is set and no range info is
                // attached.
                if (t.rangeValue == null) {
                    return;
                }
                String str = t.rangeMin;
                // f starts at positive infinity so that a null max leaves the upper bound open;
                // for example, min "0", max null and value "40" give a float range of 0 to +inf
                // with current value 40.
                float f = Float.POSITIVE_INFINITY;
                if (str != null) {
                    try {
                        parseFloat = Float.parseFloat(str);
                    } catch (NumberFormatException unused) {
                        parseFloat = Float.NEGATIVE_INFINITY;
                    }
                } else {
                    parseFloat = Float.NEGATIVE_INFINITY;
                }
                String str2 = t.rangeMax;
                if (str2 != null) {
                    try {
                        f = Float.parseFloat(str2);
                    } catch (NumberFormatException unused2) {
                        f = Float.POSITIVE_INFINITY;
                    }
                }
                // If the value cannot be parsed, API 36 and later report range type 3
                // (indeterminate); older releases get an all-zero float range.
                try {
                    // The value is parsed inside the try, so a value such as "abc" throws here and
                    // takes the fallback below, while bad bounds were already replaced by
                    // infinities.
                    node.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, parseFloat, f, Float.parseFloat(t.rangeValue)));
                    return;
                } catch (NumberFormatException unused3) {
                    if (Build.VERSION.SDK_INT >= 36) {
                        node.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(3, 0.0f, 0.0f, 0.0f));
                        return;
                    } else {
                        node.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, 0.0f, 0.0f, 0.0f));
                        return;
                    }
                }
        }
    }
}
