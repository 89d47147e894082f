/*
 * Application base that initialises the Utils library, then registers itself for activity
 * lifecycle callbacks. Every activity start, including a return to one created earlier, replaces
 * the reference that getMainActivity reads.
 */
package base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import java.lang.ref.WeakReference;

/**
 * The Application that watches its own activities: the last one started is the main activity.
 */
public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so that a finished activity can still be collected; it starts empty, so
     * getMainActivity gives null before the first start.
     */
    private WeakReference<Activity> mainActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    public Activity getMainActivity() {
        return mainActivity.get();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }
}
