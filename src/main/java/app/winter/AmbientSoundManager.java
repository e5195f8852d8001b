/*
 * Runs the winter scene's ambient audio: wind, birds, pond and crickets controllers plus a looping
 * brook, all built on one shared UniversalSoundContext with its own timer queue. start subscribes
 * to landscape events and does a first update. After that, an event whose LandscapeState is
 * loading or paused, or reports a sound change, re-reads the context and updates every sound.
 * dispose unsubscribes and releases the wind controller and the context, so setPlay must not be
 * called after it.
 */
package app.winter;

import app.ui.context.LandscapeContext;
import app.ui.context.LandscapeState;

import media.sound.player.LoopingSoundPlayer;

import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimerQueue;

import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.PondSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class AmbientSoundManager {
    private LandscapeContext landscapeContext;
    private UniversalSoundContext soundContext;
    private yo.lib.sound.WindSoundController windSound;
    private yo.lib.sound.BirdMultiSoundController1 birdSound;
    private PondSoundController pondSound;
    private CricketSoundController cricketSound;
    private LoopingSoundPlayer brookLoop;

    /**
     * Kept in a field so that dispose removes the same listener instance that start added.
     */
    private rs.lib.mp.event.EventListener onUpdate = (rs.lib.mp.event.EventListener<rs.lib.mp.event.Event>) e -> {
        onLandscapeTick(e);
    };

    public AmbientSoundManager(LandscapeContext context, DynamicWindModel windModel) {
        landscapeContext = context;

        SoundManager soundManager = context.soundManager;
        soundContext = new UniversalSoundContext(soundManager, context);
        soundContext.timerQueue = new TimerQueue();
        windSound = new yo.lib.sound.WindSoundController(soundContext, windModel);
        birdSound = new yo.lib.sound.BirdMultiSoundController1(soundContext);
        pondSound = new PondSoundController(soundContext);
        cricketSound = new CricketSoundController(soundContext);

        LoopingSoundPlayer loop = new LoopingSoundPlayer(soundManager, "yolib/brook_loop_1.ogg");
        loop.mode = 1;
        brookLoop = loop;
        soundContext.add(brookLoop);
    }

    private void onLandscapeTick(rs.lib.mp.event.Event e) {
        // Assumes every event on this channel is a DataEvent carrying a LandscapeState; any other
        // event would fail the cast.
        rs.lib.mp.event.DataEvent event = ((rs.lib.mp.event.DataEvent) e);
        LandscapeState state = (LandscapeState) event.data;
        if (state.isLoading || state.isPaused) {
            updateSounds();
            return;
        }
        if (state.soundChange != null) {
            updateSounds();
        }
    }

    private void updateSounds() {
        // Re-reads the landscape first so that every controller updated below sees current values
        // such as tem.
        soundContext.readLandscapeContext();
        windSound.update();

        // The brook is silent at -2 degrees and below
        float brookVolume = !Float.isNaN(soundContext.tem) && soundContext.tem <= -2.0f ? Float.NaN : 1;
        LoopingSoundPlayer loop = brookLoop;
        boolean loopOn = !Float.isNaN(brookVolume);
        loop.setPlay(loopOn);
        if (loopOn) {
            loop.setRate(1.0f);
            loop.setVolume(0.2f * brookVolume * 4.0f);
        }

        birdSound.update();
        pondSound.update();
        cricketSound.update();
    }

    public void dispose() {
        landscapeContext.events.remove(onUpdate);
        windSound.dispose();
        windSound = null;
        soundContext.dispose();
        soundContext = null;
    }

    public void setPlay(boolean play) {
        soundContext.setPlay(play);
    }

    public void start() {
        landscapeContext.events.add(onUpdate);
        updateSounds();
    }
}
