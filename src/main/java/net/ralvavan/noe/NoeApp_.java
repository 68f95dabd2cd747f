package net.ralvavan.noe;

/**
 * Subclass named in the manifest; keeps the running instance for getInstance().
 */
public final class NoeApp_
    extends NoeApp
{

    /**
     * This is null until onCreate runs. It is static so code without a Context can reach the
     * application.
     */
    private static NoeApp INSTANCE_;

    public static NoeApp getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code run from NoeApp.onCreate can already reach it.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
