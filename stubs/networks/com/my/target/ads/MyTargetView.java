// Stand-in for the myTarget SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.my.target.ads;

/** A banner view. */
public class MyTargetView {
    /** Starts showing the loaded ad; the banner is drawn by the network. */
    public void start() {
    }

    /** Banner events. */
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }
}
