package video.player;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The app's video player view. It is JzvdStd itself, so the orientation statics set through this
 * name are Jzvd's own.
 */
public class PlayerControl extends JzvdStd {
    public PlayerControl(Context context) {
        super(context);
    }

    public PlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
