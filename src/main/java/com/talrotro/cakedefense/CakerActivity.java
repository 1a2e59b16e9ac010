package com.talrotro.cakedefense;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The game's launcher activity: the cake in the middle, the ant layer and the flying layer over
 * the whole screen, and the score. It starts the ants, hands the player's swipes to them and ends
 * the game when the last piece of cake is eaten. Ant and WindGesturePoint reach its state through
 * the static members.
 */
public class CakerActivity extends Activity {

    /** A new ant may start every ANT_INTERVAL ms while fewer than MAX_ANTS_ON_SCREEN walk. */
    static final int ANT_INTERVAL = 1500, MAX_ANTS_ON_SCREEN = 5;
    /** Walking pace in ms per dp, the same for every ant. */
    private static final int MS_PER_DP = 20;

    static Handler handler;
    static ImageView cake;
    static List<Ant> antList;
    static boolean isFinished, isActive;
    static int aktualniPocetNaDis;
    private static int score;
    private static TextView scoreView;
    static SoundPool soundPool;
    private static int mnamSound;

    private FrameLayout frameForAnts, flyingLayer;
    private final Random random = new Random();
    private int sirkaAnt;
    private float lastX;
    private AlphaAnimation swipeFade;
    private final Drawable pointDrawable = new ColorDrawable(Color.BLUE);

    private final Runnable antStarter = new Runnable() {
        @Override
        public void run() {
            // Once the game is over the runnable shows the final score and does not post itself
            // again, so no more ants start.
            if(isFinished)
            {
                scoreView.setText(getString(R.string.game_over, score));
                return;
            }
            // While paused the loop keeps ticking but starts nothing, and no more than
            // MAX_ANTS_ON_SCREEN walk at once.
            if(isActive && aktualniPocetNaDis < MAX_ANTS_ON_SCREEN) startAnt();
            handler.postDelayed(this, ANT_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caker);
        handler = new Handler(Looper.getMainLooper());
        cake = findViewById(R.id.cake);
        frameForAnts = findViewById(R.id.ants);
        flyingLayer = findViewById(R.id.flying);
        scoreView = findViewById(R.id.score);

        // The statics outlive the activity, so every new game resets them here.
        antList = new ArrayList<>();
        isFinished = false;
        aktualniPocetNaDis = 0;
        score = 0;
        scoreView.setText(getString(R.string.score, score));
        // At most two sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        mnamSound = soundPool.load(this, R.raw.mnam, 1);

        findViewById(R.id.game).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    // One fade for all the dots of this swipe.
                    swipeFade = new AlphaAnimation(1, 0);
                    swipeFade.setDuration(1000);
                    swipeFade.startNow();
                }
                else if(event.getActionMasked() == MotionEvent.ACTION_MOVE)
                {
                    // lastX still holds the previous event's x here. A swipe moving left blows to
                    // the left, and no change in x counts as right.
                    blowAnts(event.getX(), event.getY(), event.getX() < lastX);
                }
                lastX = event.getX();
                // Returning true for the down event is what makes the moves of the gesture arrive
                // here.
                return true;
            }
        });
        // The first ant comes one interval after launch.
        handler.postDelayed(antStarter, ANT_INTERVAL);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause()
    {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The starter is removed so it cannot run after the activity is gone.
        handler.removeCallbacks(antStarter);
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Starts an ant at the left or right edge at a random height, facing the cake's centre, and
     * walks it there at the common pace.
     */
    private void startAnt()
    {
        int width = frameForAnts.getWidth(), height = frameForAnts.getHeight();
        // Ants are squares, one tenth of the layer's shorter side. For example, 1080 x 1920 px
        // gives 108 px. blowAnts uses the latest value.
        sirkaAnt = Math.min(width, height) / 10;
        boolean isToLeft = random.nextBoolean();
        // An ant going left starts at the right edge, set in by its width so it stays on screen.
        int startX = isToLeft ? width - sirkaAnt : 0;
        // The layer must be laid out, because nextInt needs a bound above zero.
        int startY = random.nextInt(height - sirkaAnt);
        // Aims the ant's square at the cake's centre. For example, a cake from 400 to 680 with
        // ants of 108 gives (1080 - 108) / 2 = 486, so the ant spans 486 to 594 around 540.
        int stopX = (cake.getLeft() + cake.getRight() - sirkaAnt) / 2;
        int stopY = (cake.getTop() + cake.getBottom() - sirkaAnt) / 2;
        float wayX = stopX - startX, wayY = stopY - startY;
        // ant1 to ant4 face right, tna1 to tna4 left.
        double startRotation = isToLeft ? Math.atan2(-wayY, -wayX) : Math.atan2(wayY, wayX);

        Ant ant = new Ant(frameForAnts, flyingLayer, this, sirkaAnt, isToLeft, (float) Math.toDegrees(startRotation));
        antList.add(ant);
        aktualniPocetNaDis++;
        // blowAnts rebuilds each ant's position from its start and way.
        ant.saveStarts(startX, startY);
        ant.saveWays(wayX, wayY);
        // The pace is the same on every screen density. For example, 540 px at density 3 is 180
        // dp, which gives 3600 ms.
        int duration = (int) (Math.hypot(wayX, wayY) / getResources().getDisplayMetrics().density * MS_PER_DP);
        ant.setRunningAnt(startX, startY, stopX, stopY, this, duration);
    }

    /**
     * Draws a dot of the swipe at (x, y) and blows off every walking ant under it, to the side the
     * swipe goes.
     */
    private void blowAnts(float x, float y, boolean toLeft)
    {
        new WindGesturePoint(x, y, flyingLayer, this, swipeFade, pointDrawable);
        for(Ant ant : antList)
        {
            if(ant.isFlying()) continue;
            // Before its first frame (start time -1) the ant stands at its start.
            float walked = 0;
            if(ant.getAnimationStartTime() != -1)
                walked = Math.min(1, (AnimationUtils.currentAnimationTimeMillis() - ant.getAnimationStartTime()) / (float) ant.getRunTime());
            float antX = ant.getStartX() + ant.getXWayLength() * walked;
            float antY = ant.getStartY() + ant.getYWayLength() * walked;
            // A hit lies inside the ant's square, edges included.
            if(x < antX || x > antX + sirkaAnt || y < antY || y > antY + sirkaAnt) continue;

            // This uses the right edge for ants going left and the left edge otherwise, at the
            // vertical middle.
            int currentX = (int) (ant.isToLeft() ? antX + sirkaAnt : antX);
            int currentY = (int) antY + sirkaAnt / 2;
            if(toLeft) ant.setFlyingAntToLeft(currentX, currentY, cake.getHeight());
            else ant.setFlyingAntToRight(currentX, currentY, cake.getHeight(), cake.getWidth());
        }
    }

    static void playMnam()
    {
        soundPool.play(mnamSound, 1, 1, 0, 0, 1);
    }

    static void addScore()
    {
        score++;
        // The context comes from the view because this method is static.
        scoreView.setText(scoreView.getContext().getString(R.string.score, score));
    }
}
