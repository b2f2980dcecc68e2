// Stand-in for the Ogury (Presage) SDK (an ad service that can't be had here): only the members this project's listeners use.
package io.presage;

/** The SDK's single instance; it can show an ad once one is ready. */
public class Presage {
    private static final Presage INSTANCE = new Presage();

    private volatile boolean adReady;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public boolean canShow() {
        return adReady;
    }

    /** The network's side: marks an ad ready to show or not. */
    public void setAdReady(boolean adReady) {
        this.adReady = adReady;
    }
}
