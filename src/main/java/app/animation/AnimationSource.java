/*
 * Interface that returns a SimpleAnimation for an integer type and reports whether an animation
 * exists.
 */
package app.animation;

import com.alvaza.models.internal.SimpleAnimation;

public interface AnimationSource {

    SimpleAnimation getAnimation(int type);

    boolean existsAnimation();
}
