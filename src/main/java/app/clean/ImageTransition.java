package app.clean;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * The transition Glide hands a target along with its resource; ImageTarget passes it on.
 */
public class ImageTransition {
    final GlideAnimation<?> animation;

    ImageTransition(GlideAnimation<?> animation) {
        this.animation = animation;
    }
}
