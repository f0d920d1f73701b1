/*
 * Builds view animations: RippleBuilder adds a temporary ImageView to a parent, scales it about
 * its centre and removes it when the animation ends. The static getters return ready AnimationSets
 * for a pop-in bounce, a float with fade-in and a directional fade-in. Builder setters only store
 * values and nothing is created until startAnimation reads them all, so the setters must be called
 * first.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Hojy_AnimationFactory
{
    /**
     * Copies the view's current layout params into margins at left/top, converts them to
     * RelativeLayout params and forces wrap_content size; it needs layout params already set,
     * which addView in startAnimation provides.
     */
    private static void setViewAtLocation(View view, int left, int top)
    {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                view.getLayoutParams());
        margin.setMargins(left, top, margin.width + left, margin.height + top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                margin);
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Fields default to 0: without setScaleAnimation the view scales from and to size 0, without
     * setDurationAndOffset the duration is 0, and resource 0 gives the view no background.
     */
    public static class RippleBuilder
    {
        int resId = 0;

        float fromX = 0;
        float toX = 0;

        float fromY = 0;
        float toY = 0;

        long duration = 0;
        long offset = 0;
        
        int x = 0;
        int y = 0;

        ImageView imageView;
        Context mContext;

        ViewGroup viewGroup;

        public RippleBuilder(Context mContext, ViewGroup viewGroup)
        {
            this.mContext = mContext;
            this.viewGroup = viewGroup;
        }

        public RippleBuilder setRipple(int resId)
        {
            this.resId = resId;
            return this;
        }

        public RippleBuilder setScaleAnimation(float fromX, float toX,
                float fromY, float toY)
        {
            this.fromX = fromX;
            this.toX = toX;
            this.fromY = fromY;
            this.toY = toY;
            return this;
        }

        public RippleBuilder setDurationAndOffset(long duration, long offset)
        {
            this.duration = duration;
            this.offset = offset;
            return this;
        }
        
        public RippleBuilder setViewAtLocation(int x, int y){
            this.x = x;
            this.y = y;
            return this;
        }

        /**
         * The view starts INVISIBLE and is shown in onAnimationStart, so it stays hidden during
         * any start offset, and the alpha from 1 to 1 leaves its opacity unchanged. On end the
         * view is removed and viewGroup and imageView are cleared, so a builder can run one
         * animation.
         */
        public void startAnimation()
        {
            Log.i("ripple_dev", "init");

            imageView = new ImageView(mContext);
            imageView.setBackgroundResource(resId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            imageView.setVisibility(View.INVISIBLE);
            viewGroup.addView(imageView, params);
            Hojy_AnimationFactory.setViewAtLocation(imageView, x, y);

            ScaleAnimation rippleAnimation1 = new ScaleAnimation(fromX, toX,
                    fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            AlphaAnimation rippleAnimation2 = new AlphaAnimation(1f, 1f);

            AnimationSet rippleSet = new AnimationSet(false);
            rippleSet.addAnimation(rippleAnimation1);
            rippleSet.addAnimation(rippleAnimation2);

            DecelerateInterpolator sDecelerator = new DecelerateInterpolator(
                    2.0f);
            rippleSet.setInterpolator(sDecelerator);
            rippleSet.setDuration(duration);
            // An offset of 0 or less starts the set at once.
            if (offset > 0)
            {
                rippleSet.setStartOffset(offset);
            }
            rippleSet.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    viewGroup.removeView(imageView);
                    viewGroup = null;
                    imageView = null;
                }
            });
            imageView.startAnimation(rippleSet);
        }
    }
    
    /**
     * s1 grows the view from 0 to size over delay ms and s2 scales it from size back to 1 over
     * duration ms, starting 100 ms after s1's length; delay 300 and duration 200 put s2 between
     * 400 and 600 ms.
     */
    public static AnimationSet getBounceAnimation(float size, long delay,
            long duration)
    {
        ScaleAnimation s1 = new ScaleAnimation(0, size, 0, size,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ScaleAnimation s2 = new ScaleAnimation(size, 1, size, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        s1.setDuration(delay);
        s2.setDuration(duration);
        s2.setStartOffset(100 + delay);
        AnimationSet BounceAnimationSet = new AnimationSet(false);
        BounceAnimationSet.addAnimation(s1);
        BounceAnimationSet.addAnimation(s2);
        return BounceAnimationSet;
    }

    /**
     * speed is the starting and randomY the ending Y offset in pixels, while X stays 0 and the
     * view fades in, all over duration ms.
     */
    public static AnimationSet getFloatAnimation(float speed, float randomY,
            long duration)
    {
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f,
                speed, randomY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        return animationSet;
    }

    /**
     * Slides the view from the given X/Y offset in pixels back to its own place while fading it
     * in, both over duration ms.
     */
    public static AnimationSet getDirctionFadeIn(float fromXDelta,
            float fromYDelta, int duration)
    {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                fromXDelta, 0f, fromYDelta, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        return animationSet;
    }
}
