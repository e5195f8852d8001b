package yo.lib.gl.stage.landscape.parts.horse;

/** A strip where horses walk: vector x from left to right border at vector y, and the sides they may enter from. */
public class HorseWalkingArea {
    public boolean leftEntrance;
    public boolean rightEntrance;
    public float leftBorder;
    public float rightBorder;
    public float y;
}
