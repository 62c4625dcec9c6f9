/*
 * Declares one method that returns a nineoldandroids ViewPropertyAnimator.
 */
package com.elmevik.flyzuki.ui;

import com.nineoldandroids.view.ViewPropertyAnimator;

public interface AnimatorCompat {

    ViewPropertyAnimator animateCompat();

}
