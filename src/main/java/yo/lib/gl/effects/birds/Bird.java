package yo.lib.gl.effects.birds;

import rs.lib.mp.TimeConfig;
import rs.lib.mp.display.Sprite;

/**
 * One bird of a {@link BirdHost}: its body flies across the host at a depth z (0 far to the host's
 * skyZdepth near, where it is largest and fastest), one step per host tick while it plays. Now and
 * then (birdsPlanePercent of the seconds) it glides for birdsPlaneTime, diving at birdsDiveAngle
 * and birdsDiveSpeed. Its session ends when it leaves the host's box by outBoxSize; the host then
 * respawns or drops it. It cries through its {@link BirdSoundController}.
 */
public class Bird {
    public String type = "crow";
    private final BirdHost nest;
    private final Sprite body;
    private final V3d position = new V3d();
    private final BirdSoundController sound;
    private float speed;
    private float planeMs;
    private boolean play;
    private boolean disposed;

    public Bird(BirdHost nest, Sprite body) {
        this.nest = nest;
        this.body = body;
        sound = new BirdSoundController(this);
    }

    public BirdHost getNest() {
        return nest;
    }

    public Sprite getBody() {
        return body;
    }

    public V3d getPosition() {
        return position;
    }

    public boolean getDisposed() {
        return disposed;
    }

    public void setColor(int color) {
        body.setColor(color);
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    /** Takes the host's colour transform (its light). */
    public void updateLight() {
        System.arraycopy(nest.ctv, 0, body.requestColorTransform(), 0, nest.ctv.length);
        body.applyColorTransform();
    }

    public void start() {
        respawn();
        sound.start();
    }

    /** Starts a new flight from a random side, at a random height, depth and speed. */
    public void respawn() {
        boolean fromLeft = Math.random() < 0.5;
        position.x = fromLeft ? -nest.outBoxSize : nest.getWidth() + nest.outBoxSize;
        position.y = (float) Math.random() * nest.getHeight();
        position.z = (float) Math.random() * nest.skyZdepth;
        float s = nest.birdsMinSpeed + (float) Math.random() * (nest.birdsMaxSpeed - nest.birdsMinSpeed);
        speed = fromLeft ? s : -s;
        planeMs = 0;
        place();
    }

    public void tick() {
        if (!play) {
            return;
        }
        long ms = (long) (1000 / nest.getFps());
        sound.tick(ms);
        float dt = ms / TimeConfig.timeDivisor / 1000f;
        float near = depthScale();
        if (planeMs > 0) {
            planeMs -= dt * 1000;
            double angle = Math.toRadians(nest.birdsDiveAngle);
            position.x += Math.signum(speed) * nest.birdsDiveSpeed * Math.cos(angle) * dt * near;
            position.y += nest.birdsDiveSpeed * Math.sin(angle) * dt * near;
        } else {
            position.x += speed * dt * near;
            if (Math.random() < nest.birdsPlanePercent * dt) {
                planeMs = nest.birdsPlaneTime;
            }
        }
        place();
        float box = nest.outBoxSize;
        if (position.x < -box || position.x > nest.getWidth() + box || position.y > nest.getHeight() + box) {
            nest.onBirdSessionDone(this);
        }
    }

    private float depthScale() {
        return 0.5f + 0.5f * position.z / nest.skyZdepth;
    }

    private void place() {
        float scale = nest.birdsScale * depthScale();
        body.setX(position.x);
        body.setY(position.y);
        body.setScaleX(speed < 0 ? -scale : scale);
        body.setScaleY(scale);
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        sound.dispose();
        if (body.getParent() != null) {
            body.getParent().removeChild(body);
        }
        body.dispose();
    }
}
