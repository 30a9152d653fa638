/*
 * Concrete ServiceContainer whose lazily built services all use the Context given at construction.
 */
package app.layout;

import android.content.Context;

class ContextServiceContainer extends ServiceContainer {

    private final Context context;

    ContextServiceContainer(AppRoot appRoot, Context context) {
        super(appRoot);
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

}
