package app.titanic;

import app.ui.landscape.LandscapeView;
import kotlin.random.Random;
import rs.lib.mp.Range;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * An animal of the ocean life: the atlas symbol of its key that shows once at a random place and
 * distance on the view's horizon line, leaps (or lifts its tail) along an arc and goes under again.
 */
public class Animal extends DisplayObjectContainer {
    private final OceanLife life;
    private final AnimalSpecs.Spec spec;
    private final EventListener<Event> onTick = e -> tick();
    private float pixelsPerUnit;
    private float x0;
    private long elapsed;

    public Animal(OceanLife life, String symbolName, AnimalSpecs.Spec spec) {
        this.life = life;
        this.spec = spec;
        name = symbolName;
    }

    /** The kinds of animals. */
    public static final class AnimalSpecs {
        private AnimalSpecs() {
        }

        /**
         * A kind of animal: the mean seconds between two, its distance range, its size (world
         * units), how long it shows (s), where its leap starts and ends along x and how high it
         * goes (in sizes), and the range of its random scale.
         */
        public static class Spec {
            private final float interval;
            final Range distanceRange;
            final int size;
            final float duration;
            final float fromX;
            final float toX;
            final Range scaleRange;
            final float height;

            public Spec(float interval, Range distanceRange, int size, float duration, float fromX, float toX, Range scaleRange, float height) {
                this.interval = interval;
                this.distanceRange = distanceRange;
                this.size = size;
                this.duration = duration;
                this.fromX = fromX;
                this.toX = toX;
                this.scaleRange = scaleRange;
                this.height = height;
            }

            public float getInterval() {
                return interval;
            }
        }
    }

    private static float random(Range range) {
        return range.min + Random.Default.nextFloat() * (range.max - range.min);
    }

    /** Builds it from the atlas at a random distance and place. */
    public void setup() {
        DisplayObject content = life.getSpriteTree().buildDob(name);
        if (content == null) {
            throw new IllegalStateException("No symbol " + name);
        }
        addChild(content);
        LandscapeView view = life.getView();
        pixelsPerUnit = Iceberg.companion.getPixelsPerUnit(view, random(spec.distanceRange)) * random(spec.scaleRange);
        setScale(spec.size * pixelsPerUnit / content.getWidth());
        content.setY(-content.getHeight());
        x0 = Random.Default.nextFloat() * view.getWidth();
        setY(view.getSkyHorizonLevel());
        place(0);
    }

    public void start() {
        life.getContext().ticker.onTick.add(onTick);
    }

    private void place(float p) {
        float unit = spec.size * pixelsPerUnit;
        setX(x0 + (spec.fromX + (spec.toX - spec.fromX) * p) * unit);
        setY(life.getView().getSkyHorizonLevel() - spec.height * unit * (float) Math.sin(Math.PI * p));
    }

    private void tick() {
        elapsed += life.getContext().ticker.getDeltaMs();
        float p = elapsed / (spec.duration * 1000);
        if (p < 1) {
            place(p);
            return;
        }
        life.getContext().ticker.onTick.remove(onTick);
        if (getParent() != null) {
            getParent().removeChild(this);
        }
        dispose();
    }
}
