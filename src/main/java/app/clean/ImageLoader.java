package app.clean;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.FutureTarget;

import java.util.Collections;
import java.util.Set;

/**
 * Image loading through Glide. with() gives Glide's own request manager; getInstance() gives a
 * loader whose requests end in a blocking size(width, height).get().
 * Every request goes through one application-wide manager, built as Glide builds its own for the
 * application context: Glide.with() sorts its argument among the support-library Fragment types,
 * which this build does not hold.
 */
public class ImageLoader {

    private static RequestManager applicationManager;
    private static ImageLoader instance;

    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static synchronized RequestManager with(Context context) {
        if (applicationManager == null) {
            // The application is always started, so each listener is started as it is added.
            Lifecycle lifecycle = new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            };
            RequestManagerTreeNode treeNode = new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            };
            applicationManager = new RequestManager(context.getApplicationContext(), lifecycle, treeNode);
        }
        return applicationManager;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(with(context));
        }
        return instance;
    }

    public Request load(String url) {
        return new Request(manager.load(url));
    }

    public static class Request {
        private final DrawableTypeRequest<String> request;

        Request(DrawableTypeRequest<String> request) {
            this.request = request;
        }

        public BitmapRequest asBitmap() {
            return new BitmapRequest(request.asBitmap());
        }
    }

    public static class BitmapRequest {
        private final BitmapTypeRequest<String> request;

        BitmapRequest(BitmapTypeRequest<String> request) {
            this.request = request;
        }

        /**
         * Starts the load at the given size (Integer.MIN_VALUE for the original size); get() on
         * the result blocks until the bitmap is ready and must not be called on the main thread.
         */
        public FutureTarget<Bitmap> size(int width, int height) {
            return request.into(width, height);
        }
    }
}
