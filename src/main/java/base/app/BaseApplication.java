package base.app;

import android.app.Application;

/**
 * The application base class AppController extends.
 */
public class BaseApplication extends Application {
}
