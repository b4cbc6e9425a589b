package app.clean;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A Glide target that receives the loaded resource in onResourceReady(T, ImageTransition).
 */
public abstract class ImageTarget<T> extends SimpleTarget<T> {

    public abstract void onResourceReady(T resource, ImageTransition transition);

    @Override
    public void onResourceReady(T resource, GlideAnimation<? super T> animation) {
        onResourceReady(resource, new ImageTransition(animation));
    }
}
