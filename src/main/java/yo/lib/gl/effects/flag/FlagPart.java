/*
 * Builds a container with a grey pole sprite and a red cloth sprite and makes it the part's
 * display object. On attach, the container is placed at the vector point, and both sprites are
 * sized from vector units to view pixels by the vector scale.
 */
package yo.lib.gl.effects.flag;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureRegion;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * A flag that this part draws: a pole standing at (vectorX, vectorY) up to vectorTopY, with a cloth
 * vectorHeight high at its top, in the view's vector units.
 */
public class FlagPart extends StaticObjectPart {
    public float vectorX;
    public float vectorY;
    public float vectorTopY;
    public float vectorHeight;
    private final Sprite pole = new Sprite(new TextureRegion(1, 1));
    private final Sprite cloth = new Sprite(new TextureRegion(1, 1));

    public FlagPart(String name, float distance) {
        super(name, distance);
        DisplayObjectContainer flag = new DisplayObjectContainer();
        flag.name = name;
        pole.name = "pole";
        pole.setColor(0x808080);
        cloth.name = "cloth";
        cloth.setColor(0xD02020);
        flag.addChild(pole);
        flag.addChild(cloth);
        dob = flag;
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        float scale = getVectorScale();
        getView().placeAtVectorPoint(dob, dob.getParent(), vectorX, vectorY);
        // Pole length is base minus top times the scale; e.g. vectorY 100, vectorTopY 40 and scale
        // 2 give 120 px, and y -120 makes it rise from the anchor.
        float poleHeight = (vectorY - vectorTopY) * scale;
        pole.setY(-poleHeight);
        pole.setWidth(2 * scale);
        pole.setHeight(poleHeight);
        // The cloth's top lines up with the pole's top, and its width is one and a half times its
        // height.
        cloth.setY(-poleHeight);
        cloth.setWidth(1.5f * vectorHeight * scale);
        cloth.setHeight(vectorHeight * scale);
    }
}
