package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Thin facade over Glide: with(ctx).load(url).into(view) loads a drawable, and
 * with(ctx).asBitmap().load(url).into(view) loads a bitmap.
 */
public class ImageLoader {
    public RequestManager manager;

    public ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public Request asBitmap() {
        return new Request(manager.asBitmap());
    }

    public Request load(String url) {
        return new Request(manager.asDrawable()).load(url);
    }

    public static class Request {
        public RequestBuilder<?> builder;

        public Request(RequestBuilder<?> builder) {
            this.builder = builder;
        }

        public Request load(String url) {
            builder = builder.load(url);
            return this;
        }

        public void into(ImageView view) {
            builder.into(view);
        }
    }
}
