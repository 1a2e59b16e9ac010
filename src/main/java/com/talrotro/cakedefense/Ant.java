/*
 * Drives one ant sprite: a flipper of four frames cycles images while a linear translate animation
 * walks it across the ant frame. If the walk ends while brutusMurder is still false, the ant takes
 * one bite: the shared cake tag steps one level down from dort10, and at dort1 the game is flagged
 * finished; then the ant hides itself. The flying methods instead set brutusMurder, move the
 * flipper into the flying layer, add score and play a spin, drift and shrink set beside a fading
 * wind image, then destroy the ant 250 ms after the set ends. State is shared with CakerActivity
 * through its static fields and its handler, which runs the deferred view moves and removals.
 */
package com.talrotro.cakedefense;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class Ant {

    /**
     * Only saveStarts writes these; setRunningAnt has parameters of the same names, which shadow
     * them and leave them untouched.
     */
    private int startX, startY;
    private TranslateAnimation antAnimation;
    /**
     * Written only by saveWays and read only by their getters.
     */
    private float antWayXLength, antWayYLength;
    private int runTime;
    /**
     * brutusMurder gates the bite: the walk's end listener and every cutTheCake branch act only
     * while it is false. The flying methods, destroyAnt and setBrutus(true) set it, so an ant
     * launched or destroyed before its walk ends does not eat.
     */
    private boolean isToLeft, isFlying = false, brutusMurder = false;
    private ViewFlipper flippy;
    private FrameLayout frameForAnts, flyingLayer;
    /**
     * Side length in pixels of the square ant view; it also offsets placement and sizes the wind
     * image at twice this value.
     */
    private int sirkaAnt;
    private Context activityContext;

    /**
     * Builds the flipper as a sirkaAnt square, adds it to frameForAnts at once, and fills it with
     * four frames turned by startRotation; left-facing ants use the tna images, others the ant
     * images.
     */
    public Ant(FrameLayout frameForAnts, FrameLayout flyingLayer, Context context, int sirkaAnt, boolean isToLeft, float startRotation)
    {
        this.flyingLayer = flyingLayer;
        this.frameForAnts = frameForAnts;
        this.isToLeft = isToLeft;
        this.sirkaAnt = sirkaAnt;
        activityContext = context;

        flippy = new GabViewFlipper(context);
        // One params object serves the flipper and all four images, so every frame fills the same
        // sirkaAnt square.
        final FrameLayout.LayoutParams paramsAnt = new FrameLayout.LayoutParams(sirkaAnt, sirkaAnt);
        flippy.setLayoutParams(paramsAnt);
        frameForAnts.addView(flippy);

        ImageView antIMG1 = new ImageView(context);
        ImageView antIMG2 = new ImageView(context);
        ImageView antIMG3 = new ImageView(context);
        ImageView antIMG4 = new ImageView(context);

        if(isToLeft){
            antIMG1.setImageResource(R.drawable.tna1);
            antIMG2.setImageResource(R.drawable.tna2);
            antIMG3.setImageResource(R.drawable.tna3);
            antIMG4.setImageResource(R.drawable.tna4);
        }
        else{
            antIMG1.setImageResource(R.drawable.ant1);
            antIMG2.setImageResource(R.drawable.ant2);
            antIMG3.setImageResource(R.drawable.ant3);
            antIMG4.setImageResource(R.drawable.ant4);
        }

        antIMG1.setRotation(startRotation);
        antIMG1.setLayoutParams(paramsAnt);

        antIMG2.setRotation(startRotation);
        antIMG2.setLayoutParams(paramsAnt);

        antIMG3.setRotation(startRotation);
        antIMG3.setLayoutParams(paramsAnt);

        antIMG4.setRotation(startRotation);
        antIMG4.setLayoutParams(paramsAnt);

        flippy.addView(antIMG1);
        flippy.addView(antIMG2);
        flippy.addView(antIMG3);
        flippy.addView(antIMG4);
        // Auto start begins flipping once the view is attached to a window; at 60 ms a frame the
        // four images repeat every 240 ms.
        flippy.setAutoStart(true);
        flippy.setFlipInterval(60);
    }

    /**
     * Starts the walk from (startX, startY) to (stopX, stopY) at constant speed over duration ms
     * and records duration as runTime. These absolute values are offsets from the flipper's
     * laid-out position, not screen points.
     */
    public void setRunningAnt(int startX, int startY, int stopX, int stopY, final Activity activity, int duration)
    {
        runTime = duration;

        TranslateAnimation animation = new TranslateAnimation(startX, stopX, startY, stopY);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        // Fill after keeps the flipper drawn at the stop point after the walk, since a translate
        // animation does not move the view's real position.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Only an ant that reached the end without being launched or destroyed bites: the
                // cake shrinks one level, the ant hides, the sound plays and the on-screen count
                // drops by one.
                if(!brutusMurder)
                {
                    cutTheCake(activity);
                    destroyAnt();
                    CakerActivity.playMnam();
                    CakerActivity.aktualniPocetNaDis--;
                    // destroyAnt, called just above, has set the flag to true; this line puts it
                    // back to false.
                    brutusMurder = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Kept for getAntAnimation and getAnimationStartTime, which see null before this point.
        this.antAnimation = animation;
        flippy.startAnimation(animation);
    }

    /**
     * Reads the cake's tag and swaps in the next smaller image, so each bite steps one level: a
     * tag of dort7 becomes dort6 with the dort6 image. Each matching branch also removes this ant
     * from antList. At dort1 the image stays and isFinished is set instead. A tag outside dort1 to
     * dort10, or brutusMurder true, matches no branch and changes nothing.
     */
    private void cutTheCake(Activity activity)
    {
        ImageView cake = CakerActivity.cake;
        // The cake must carry a tag, since its text alone picks the branch.
        String prevCakeID = cake.getTag().toString();

        if(prevCakeID.equals("dort10") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort9);
            cake.setTag("dort9");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort9") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort8);
            cake.setTag("dort8");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort8") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort7);
            cake.setTag("dort7");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort7") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort6);
            cake.setTag("dort6");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort6") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort5);
            cake.setTag("dort5");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort5") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort4);
            cake.setTag("dort4");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort4") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort3);
            cake.setTag("dort3");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort3") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort2);
            cake.setTag("dort2");
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort2") && !brutusMurder)
        {
            cake.setImageResource(R.drawable.dort1);
            cake.setTag("dort1"); // posledni kole dortiku
            CakerActivity.antList.remove(this);
        }
        else if(prevCakeID.equals("dort1") && !brutusMurder)
        {
            CakerActivity.antList.remove(this);
            CakerActivity.isFinished = true;
        }
    }

    /**
     * Launches the ant up and to the left: pins the flipper at its current point, moves it to the
     * flying layer, sets both flags, adds score and runs a 3500 ms set of three counter-clockwise
     * turns, a drift up and left and a shrink to nothing. A wind image fades in at the same spot,
     * and 250 ms after the set ends the ant is destroyed and the count lowered, if the activity is
     * still active.
     */
    public void setFlyingAntToLeft(int currentX, int currentY, int cakeHeight)
    {
        // correctX is the ant's right edge. The rotation pivot correctX - sirkaAnt/2 is then its
        // horizontal centre. With sirkaAnt 40 and currentX 100 facing right, correctX is 140 and
        // the pivot x is 120, or 20 from the flipper's own origin, which the pivot is measured from.
        int correctX;
        // A left-facing ant's currentX is its right edge, so the view goes one width further left;
        // a right-facing ant's currentX is its left edge.
        if(isToLeft)
        {
            flippy.setX(currentX-sirkaAnt);
            correctX = currentX;
        }
        else
        {
            flippy.setX(currentX);
            correctX = currentX + sirkaAnt;
        }
        // Centres the view vertically on currentY: with sirkaAnt 40 and currentY 300 the top goes
        // to 280.
        flippy.setY(currentY-sirkaAnt/2);
        // Posted to the handler, so the move to flyingLayer runs after this method returns; the
        // fly animation below is started on the flipper first.
        CakerActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                // A view may have only one parent, so it leaves its current one before joining
                // flyingLayer; a failure in either step shows as a short toast prefixed WAR
                // instead of being thrown.
                try
                {
                    ((ViewGroup)getFlippyParent()).removeView(flippy);
                    flyingLayer.addView(flippy);
                }
                catch (Exception ex)
                {
                    Toast.makeText(activityContext, "WAR:" + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        isFlying = true;
        // Set before the walk ends, this makes the walk's end listener skip the bite.
        brutusMurder = true;
        // After the setY above, flippy.getY() is currentY - sirkaAnt/2, so the pivot y comes to
        // sirkaAnt/2 as well, for either facing.
        RotateAnimation rotateFly = new RotateAnimation(0, -1080, correctX-sirkaAnt/2-flippy.getX(), currentY-flippy.getY()); // stred anta
        // Values are multiples of the flipper's own size: this part ends two widths left and two
        // heights up, which for a 40 pixel ant is 80 and 80.
        TranslateAnimation translateFly = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2);
        // The scale pivot is in absolute pixels: x 0 here and cakeWidth in the rightward version,
        // with y at cakeHeight/2. That is measured from the flipper's own origin.
        ScaleAnimation scaleFly = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, cakeHeight/2);

        // True shares the set's linear interpolator with all three parts, and the set's 3500 ms
        // duration is passed on to each, so they run together.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateFly);
        animationSet.addAnimation(translateFly);
        animationSet.addAnimation(scaleFly);

        animationSet.setDuration(3500);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(true);

        flippy.startAnimation(animationSet);
        // brutusMurder was set just above, so each launch adds score here.
        if(brutusMurder) CakerActivity.addScore();

        // The wind image is twice the ant's size and centred on the launch point: with sirkaAnt 40
        // at (100, 300) it covers x 60 to 140 and y 260 to 340. It goes into frameForAnts, not the
        // flying layer.
        final ImageView wind = new ImageView(activityContext);
        frameForAnts.addView(wind);
        wind.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.windtoleft));
        wind.setLayoutParams(new FrameLayout.LayoutParams(sirkaAnt*2, sirkaAnt*2));
        wind.setX(currentX-sirkaAnt);
        wind.setY(currentY-sirkaAnt);
        AlphaAnimation windFadeIn = new AlphaAnimation(0, 1);
        windFadeIn.setDuration(500);
        // The 500 ms fade-in is attached and started at once.
        wind.setAnimation(windFadeIn);
        windFadeIn.startNow();
        windFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-in ends a 1500 ms fade-out is started, the view is set GONE, and
                // its removal from frameForAnts is posted to the handler to run after this
                // callback returns.
                AlphaAnimation windFadeOut = new AlphaAnimation(1, 0);
                windFadeOut.setDuration(1500);
                wind.setAnimation(windFadeOut);
                windFadeOut.startNow();
                CakerActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameForAnts.removeView(wind);
                    }
                });

                wind.setVisibility(View.GONE);
                wind.destroyDrawingCache();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // When the flight ends the flipper is made fully transparent, then destroyed 250 ms later.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                flippy.setAlpha(0);

                CakerActivity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With the activity no longer active both steps are skipped, so the count
                        // is not lowered.
                        if(CakerActivity.isActive)
                        {
                            destroyAnt();
                            CakerActivity.aktualniPocetNaDis--;
                        }
                    }
                }, 250);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirrors setFlyingAntToLeft in placement, reparenting, flags, score, timings and delayed
     * destroy, but the ant turns three times clockwise, drifts two widths right and two heights
     * up, shrinks toward x cakeWidth and uses the rightward wind image.
     */
    public void setFlyingAntToRight(int currentX, int currentY, int cakeHeight, int cakeWidth)
    {
        int correctX;
        if(isToLeft)
        {
            flippy.setX(currentX-sirkaAnt);
            correctX = currentX;
        }
        else
        {
            flippy.setX(currentX);

            correctX = currentX + sirkaAnt;
        }
        flippy.setY(currentY-sirkaAnt/2);
        CakerActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ((ViewGroup)getFlippyParent()).removeView(flippy);
                    flyingLayer.addView(flippy);
                }
                catch (Exception ex)
                {
                    Toast.makeText(activityContext, "WAR:" + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        isFlying = true;
        brutusMurder = true;
        // Positive 1080 degrees is three clockwise turns about the same centre, again sirkaAnt/2
        // in both axes.
        RotateAnimation rotateFly = new RotateAnimation(0, 1080, correctX-sirkaAnt/2-flippy.getX(), currentY-flippy.getY()); // stred anta
        TranslateAnimation translateFly = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2);
        ScaleAnimation scaleFly = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, cakeWidth, Animation.ABSOLUTE, cakeHeight/2);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateFly);
        animationSet.addAnimation(translateFly);
        animationSet.addAnimation(scaleFly);

        animationSet.setDuration(3500);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new LinearInterpolator());

        flippy.startAnimation(animationSet);
        if(brutusMurder) CakerActivity.addScore();

        final ImageView wind = new ImageView(activityContext);
        frameForAnts.addView(wind);
        wind.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.windtoright));
        wind.setLayoutParams(new FrameLayout.LayoutParams(sirkaAnt*2, sirkaAnt*2));
        wind.setX(currentX-sirkaAnt);
        wind.setY(currentY-sirkaAnt);
        AlphaAnimation windFadeIn = new AlphaAnimation(0, 1);
        windFadeIn.setDuration(500);
        wind.setAnimation(windFadeIn);
        windFadeIn.startNow();
        windFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation windFadeOut = new AlphaAnimation(1, 0);
                windFadeOut.setDuration(1500);
                wind.setAnimation(windFadeOut);
                windFadeOut.startNow();
                CakerActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameForAnts.removeView(wind);
                    }
                });

                wind.setVisibility(View.GONE);
                wind.destroyDrawingCache();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                flippy.setAlpha(0);

                CakerActivity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(CakerActivity.isActive)
                        {
                            destroyAnt();
                            CakerActivity.aktualniPocetNaDis--;
                        }
                    }
                }, 250);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Stops the flipper's animation and frame cycling and hides it, while it stays attached to
     * whichever layer holds it. Setting brutusMurder true afterwards keeps a later walk end from
     * making this ant bite.
     */
    public void destroyAnt()
    {
        flippy.clearAnimation();
        flippy.stopFlipping();
        flippy.destroyDrawingCache();
        flippy.setVisibility(View.GONE);
        frameForAnts.destroyDrawingCache();
        flyingLayer.destroyDrawingCache();
        brutusMurder = true;
    }

    /**
     * Returns the walk animation's start time, and needs setRunningAnt to have run first.
     */
    public long getAnimationStartTime()
    {
        return antAnimation.getStartTime();
    }

    /**
     * Null until setRunningAnt has stored the walk.
     */
    public TranslateAnimation getAntAnimation() {
        return antAnimation;
    }

    public ViewFlipper getFlippy() { return flippy; }

    /**
     * Changes from frameForAnts to flyingLayer once a flying method's posted move has run.
     */
    public ViewParent getFlippyParent() { return flippy.getParent(); }

    public FrameLayout getFrame() { return frameForAnts; }

    public int getRunTime() {
        return runTime;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    /**
     * Returns the same flipper as getFlippy.
     */
    public View getView() { return flippy; }

    /**
     * The flipper's laid-out left plus translationX; a running walk animation's offset is not
     * included.
     */
    public float getX()
    {
        return flippy.getX();
    }

    public float getXWayLength()
    {
        return antWayXLength;
    }

    public float getY()
    {
        return flippy.getY();
    }

    public float getYWayLength()
    {
        return antWayYLength;
    }

    public boolean isFlying() {
        return isFlying;
    }

    public boolean isToLeft() {
        return isToLeft;
    }

    /**
     * The only writer of startX and startY; before it runs their getters return 0.
     */
    public void saveStarts(int startX, int startY)
    {
        this.startX = startX;
        this.startY = startY;
    }

    public void saveWays(float xWayLength, float yWayLength)
    {
        antWayXLength = xWayLength;
        antWayYLength = yWayLength;
    }

    /**
     * True blocks the walk's bite and every cutTheCake branch; false lets them run again.
     */
    public void setBrutus(boolean really)
    {
        brutusMurder = really;
    }

    /**
     * Sets translationX through setX; a running translate animation still draws offset from the
     * new point.
     */
    public void setX(int x)
    {
        flippy.setX(x);
    }

    public void setY(int y)
    {
        flippy.setY(y);
    }

    /**
     * Clears the animation only; the flipper stays visible and keeps cycling frames.
     */
    public void stopAnimation()
    {
        flippy.clearAnimation();
    }

    /**
     * Waits on the flipper's monitor, which Object.wait needs held, until the flipper is notified.
     */
    public void waitAnt()
    {
        try
        {
            // The calling thread blocks until another thread notifies the flipper; an interrupt
            // ends the wait and only prints the trace.
            synchronized (flippy) { flippy.wait(); }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
