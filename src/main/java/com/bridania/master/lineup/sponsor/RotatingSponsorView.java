/*
 * Shows sponsor images in turn, sliding each one out to the left and the next one in from the
 * right. startTimer sets the running flag and loads a sponsor through SponsorsCache, then posts a
 * delayed slide on the handler. The end of each slide loads the next sponsor, which posts the next
 * slide, so the loop runs until stopTimer clears the flag and removes the pending post. With one
 * sponsor or a zero delay, a single sponsor is shown and nothing rotates.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bridania.master.preferences.PreferencesFactory;

public class RotatingSponsorView extends AppCompatImageView {

    /**
     * Checked before each slide and before each load, so clearing it ends the loop at its next
     * step.
     */
    boolean running = false;
    /**
     * Tied to the Looper of the thread that constructs the view, so the delayed slides run there.
     */
    private Handler handler = new Handler();

    private Runnable rotateRunnable = () -> {
        slideSponsorImage();
    };

    AppCompatImageView imageView;

    public RotatingSponsorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        imageView = this;
    }

    private void slideSponsorImage(){

        int TRANSITION_DURATION = 500;

        if (running) {

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

            int imageWidth = imageView.getWidth();

            // Moves the current image one full screen width to the left, out of sight.
            TranslateAnimation slideOut = new TranslateAnimation(0, -screenWidth, 0, 0);
            slideOut.setInterpolator(interpolator);
            slideOut.setDuration(TRANSITION_DURATION);
            imageView.startAnimation(slideOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Starts past the right edge. With a 1080-pixel screen and a 300-pixel image,
                    // it slides from offset 1380 to 0 in 500 ms.
                    TranslateAnimation slideIn = new TranslateAnimation(screenWidth + imageWidth, 0, 0, 0);
                    slideIn.setInterpolator(interpolator);
                    slideIn.setDuration(TRANSITION_DURATION);
                    imageView.startAnimation(slideIn);

                    //only show next sponsor if timer hasn't been stopped
                    if(running){
                        showNextSponsor();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    final void showNextSponsor() {
        final int delaySeconds = PreferencesFactory.getActiveAppPreferences().getTimeBetweenSponsors();
        // If there's exactly one sponsor or time is set to 0, just load the next sponsor without scheduling rotation.
        if (SponsorsCache.numberOfSponsors() != 1 && delaySeconds != 0) {
            if (!running) return; // the timer has been stopped

            SponsorsCache.initialize();

            SponsorsCache.setupNextSponsor(imageView, getContext());
            // Delay is configured in seconds; postDelayed takes milliseconds. A slide pending from
            // an earlier start is replaced, so only one rotation loop runs.
            handler.removeCallbacks(rotateRunnable);
            handler.postDelayed(rotateRunnable, delaySeconds * 1000);
        } else {
            // Loads one sponsor and posts no slide. This branch does not check the running flag.
            SponsorsCache.setupNextSponsor(imageView, getContext());
        }
    }

    public void startTimer() {
        // Ignores repeated starts, so a second call does not begin another load.
        if (!running) {
            running = true;
            showNextSponsor();
        }
    }

    public void stopTimer() {
        // A slide that is already playing still finishes its slide-in, but its end handler sees
        // the cleared flag and loads no further sponsor.
        running = false;
        handler.removeCallbacks(rotateRunnable);
    }
}
