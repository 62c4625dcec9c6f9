package com.elmevik.flyzuki;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric, whose default shadow puts tab indicators on the
 * TabHost instead of its TabWidget (TabWidget.getChildTabViewAt then gives null). AppTestBase applies it to every test.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
