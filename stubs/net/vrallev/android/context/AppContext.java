// Stand-in for the AppContext helper library: hands out the running app's Application context,
// asked of the framework's ActivityThread so the app needn't register anything.
package net.vrallev.android.context;

import android.content.Context;

public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The running application can't be found", e);
        }
    }
}
