/*
 * Single-method callback that hands an Android Bundle to its implementer.
 */
package com.cyrovik.mrkv8;

import android.os.Bundle;

public interface BundleCallback {
    public void accept(Bundle bundle);
}
