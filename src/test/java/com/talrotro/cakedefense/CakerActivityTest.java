/*
 * Robolectric tests run CakerActivity in its real layout: the launch screen, ants starting,
 * walking and biting, swipes that blow ants away, and the end of the game. Each test launches a
 * fresh activity, pauses the choreographer and then moves the main looper by hand through play(),
 * so frames come only as simulated time passes. The helpers read the activity's static state and
 * place an ant by its start, way lengths and elapsed time, the same straight-line interpolation
 * blowAnts uses to decide whether a swipe hits.
 */
package com.talrotro.cakedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CakerActivityTest {

    private ActivityController<CakerActivity> controller;
    private CakerActivity activity;
    private FrameLayout antLayer, flyingLayer;

    @Before
    public void launch()
    {
        // setup() creates, starts and resumes the activity, so isActive is true and antStarter is
        // already posted for its first interval.
        controller = Robolectric.buildActivity(CakerActivity.class).setup();
        activity = controller.get();
        antLayer = activity.findViewById(R.id.ants);
        flyingLayer = activity.findViewById(R.id.flying);
        // Frames then come only as the clock moves, so walks and flights keep pace with play().
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the game run for ms, one frame at a time. */
    private static void play(long ms)
    {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        // Time goes in whole frame delays, so ms is rounded up: if a frame were 15 ms, play(100)
        // would run 7 steps, 105 ms in all.
        for(long t = 0; t < ms; t += frame) ShadowLooper.idleMainLooper(frame, TimeUnit.MILLISECONDS);
    }

    /** Touches down at the first x and moves through the others, all at height y. */
    private void swipe(float y, float... xs)
    {
        View game = activity.findViewById(R.id.game);
        long now = SystemClock.uptimeMillis();
        // Every event shares one timestamp; the activity's listener reads only the action and the
        // coordinates, and its DOWN handler creates the fade that the swipe's dots share.
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        // The listener stores lastX on every event, so the first MOVE is compared with the DOWN x:
        // xs of (c + 20, c) make a leftward swipe.
        for(int i = 1; i < xs.length; i++) game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, xs[i], y, 0));
    }

    /** Where the ant's centre is now, or was at its start (also where it is before its first frame). */
    private static float[] centreOf(Ant ant, boolean now)
    {
        long started = ant.getAnimationStartTime();
        // Unlike blowAnts this is not clamped at 1, so it only holds while the ant is still
        // walking; a start time of -1 gives the start position.
        float walked = now && started != -1 ? (SystemClock.uptimeMillis() - started) / (float) ant.getRunTime() : 0;
        // Adding half the flipper's layout width turns the top-left corner into the centre of the
        // ant's square.
        float half = ant.getFlippy().getLayoutParams().width / 2f;
        return new float[] {ant.getStartX() + ant.getXWayLength() * walked + half, ant.getStartY() + ant.getYWayLength() * walked + half};
    }

    private Ant firstAnt()
    {
        while(CakerActivity.antList.isEmpty()) play(100);
        return CakerActivity.antList.get(0);
    }

    private String score()
    {
        return ((TextView) activity.findViewById(R.id.score)).getText().toString();
    }

    private static int drawableOf(View view)
    {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsWholeCakeAndBothLayers()
    {
        View game = activity.findViewById(R.id.game);
        assertEquals("dort10", CakerActivity.cake.getTag());
        assertEquals(R.drawable.dort10, drawableOf(CakerActivity.cake));
        assertEquals(game.getWidth(), antLayer.getWidth());
        assertEquals(game.getHeight(), flyingLayer.getHeight());
        assertEquals("Score: 0", score());
    }

    @Test
    public void antWalksToCakeBitesAndGameEndsAfterLastPiece()
    {
        Ant ant = firstAnt();
        assertEquals(1, CakerActivity.aktualniPocetNaDis);
        assertSame(antLayer, ant.getFlippyParent());

        controller.pause(); // no other ant starts while the game is paused
        // The extra 100 ms lets the walk finish and the bite run.
        play(ant.getRunTime() + 100);
        assertEquals("dort9", CakerActivity.cake.getTag());
        assertEquals(R.drawable.dort9, drawableOf(CakerActivity.cake));
        assertEquals(0, CakerActivity.aktualniPocetNaDis);
        assertFalse(CakerActivity.antList.contains(ant));
        assertEquals(View.GONE, ant.getFlippy().getVisibility());
        assertTrue(shadowOf(CakerActivity.soundPool).wasResourcePlayed(R.raw.mnam));
        // The eaten ant's flipper is expected to stay in the ant layer, hidden.
        assertEquals(1, antLayer.getChildCount());

        controller.resume();
        // Runs for up to 60 s in 100 ms steps, stopping once isFinished is set.
        for(int t = 0; t < 60000 && !CakerActivity.isFinished; t += 100) play(100);
        assertEquals("dort1", CakerActivity.cake.getTag());
        // The next antStarter run sees isFinished, writes the game-over text and does not post
        // itself again, so no more ants start.
        play(10000);
        assertEquals("Game over! Score: 0", score());
        assertEquals(0, CakerActivity.aktualniPocetNaDis);
        int started = antLayer.getChildCount();
        play(3 * CakerActivity.ANT_INTERVAL);
        assertEquals(started, antLayer.getChildCount());
    }

    @Test
    public void antWaitsOnItsFlipperUntilNotified() throws InterruptedException
    {
        Ant ant = firstAnt();
        Thread waiter = new Thread(ant::waitAnt);
        waiter.start();
        while(waiter.getState() != Thread.State.WAITING && waiter.isAlive()) Thread.sleep(5);
        assertEquals(Thread.State.WAITING, waiter.getState());
        // notifyAll must hold the same monitor the ant waits on, the flipper.
        synchronized (ant.getFlippy()) { ant.getFlippy().notifyAll(); }
        waiter.join(1000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void antsStartFromBothSidesUpToAHandful()
    {
        // With whole intervals at a time the ants barely walk, so none bites.
        for(int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(CakerActivity.ANT_INTERVAL, TimeUnit.MILLISECONDS);
        // Twenty intervals give far more than five chances to start, so the cap is what stops the
        // count.
        assertEquals(CakerActivity.MAX_ANTS_ON_SCREEN, CakerActivity.aktualniPocetNaDis);
        assertEquals(CakerActivity.MAX_ANTS_ON_SCREEN, antLayer.getChildCount());
        for(Ant ant : CakerActivity.antList)
        {
            // A left-facing ant starts at width minus its size, right of the cake, and walks
            // toward negative x.
            assertEquals(ant.isToLeft(), ant.getStartX() > CakerActivity.cake.getLeft());
            assertEquals(ant.isToLeft(), ant.getXWayLength() < 0);
        }
    }

    @Test
    public void swipeAcrossWalkingAntBlowsItAwayForAPoint()
    {
        Ant ant = firstAnt();
        play(1000);
        float[] start = centreOf(ant, false);
        swipe(start[1], start[0] + 20, start[0]);
        // After 1000 ms the ant's square has moved off its start, so a swipe there misses.
        assertFalse("the ant has walked on from its start", ant.isFlying());

        float[] now = centreOf(ant, true);
        swipe(now[1], now[0] + 20, now[0]);
        assertTrue(ant.isFlying());
        assertEquals("Score: 1", score());
        assertEquals(R.drawable.windtoleft, drawableOf(antLayer.getChildAt(antLayer.getChildCount() - 1)));

        // The player blows off every ant that comes while this one flies.
        for(int t = 0; t < 4000; t += 15)
        {
            play(15);
            // Goes over a copy, so changes to antList while a swipe is handled cannot disturb the
            // loop.
            for(Ant other : new ArrayList<>(CakerActivity.antList))
            {
                float[] at = centreOf(other, true);
                // Swipes go rightwards here, so these ants fly right.
                if(!other.isFlying()) swipe(at[1], at[0] - 20, at[0]);
            }
        }
        // No ant reached the cake, so it is still whole.
        assertEquals("dort10", CakerActivity.cake.getTag());
        assertSame(flyingLayer, ant.getFlippyParent());
        assertEquals(View.GONE, ant.getFlippy().getVisibility());
        assertFalse(shadowOf(CakerActivity.soundPool).wasResourcePlayed(R.raw.mnam));
    }

    @Test
    public void swipeGoingRightBlowsTheAntRight()
    {
        Ant ant = firstAnt();
        float[] now = centreOf(ant, true);
        // x rises from centre minus 20 to the centre, so toLeft is false and the ant is blown
        // right.
        swipe(now[1], now[0] - 20, now[0]);
        assertTrue(ant.isFlying());
        assertEquals(R.drawable.windtoright, drawableOf(antLayer.getChildAt(antLayer.getChildCount() - 1)));
    }

    @Test
    public void swipeMissingEveryAntScoresNothingAndItsDotsFade()
    {
        swipe(10, 10, 20, 40, 60);
        // The DOWN draws no dot; each of the three MOVEs draws one.
        assertEquals(3, flyingLayer.getChildCount());
        assertEquals("Score: 0", score());
        // One second covers the swipe's 1000 ms fade, after which no dot is expected to remain.
        play(1000);
        assertEquals(0, flyingLayer.getChildCount());
    }
}
