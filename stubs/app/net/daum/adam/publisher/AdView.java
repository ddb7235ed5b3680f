/*
 * Stand-in for Daum AdAM's AdView (an ad service, not rebuilt): an empty view that loads no ad;
 * once it has a client id it reports "no ad" to the failure listener on the main thread.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends FrameLayout {
    public enum AnimationType { FLIP_HORIZONTAL }

    public interface OnAdClickedListener { void OnAdClicked(); }

    public interface OnAdFailedListener { void OnAdFailed(AdError error, String message); }

    public interface OnAdLoadedListener { void OnAdLoaded(); }

    public interface OnAdWillLoadListener { void OnAdWillLoad(String url); }

    public interface OnAdClosedListener { void OnAdClosed(); }

    private OnAdFailedListener failedListener;

    public AdView(Context context) {
        super(context);
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        failedListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
    }

    public void setClientId(String clientId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failedListener != null) failedListener.OnAdFailed(AdError.NO_AD, "no ad");
        });
    }

    public void setRequestInterval(int seconds) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void destroy() {
    }
}
