/*
 * Places one egg actor, built from sprite 4, inside the right water stones container. The egg sits
 * at vector point (322, 865.95), scaled to 0.95 of the landscape's vector scale and with a
 * distance of 200. Detaching does nothing.
 */
package app.winter;

import app.resource.sprite.SpriteSet;
import app.ui.landscape.LandscapePart;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.EggActor;

public class EggHuntPart extends LandscapePart {
    @Override
    protected void doAttach() {
        SpriteSet sprites = context.sprites;
        float vectorScale = getVectorScale();
        // If no child has this name, stones is null and the calls that use it below fail.
        DisplayObjectContainer stones = (DisplayObjectContainer) getContainer().getChildByNameOrNull("rightWaterStones_mc");

        EggActor egg = new EggActor(sprites.get(4), getView());
        egg.setLandscapeVectorCoordinates(stones, 322, 865.95f);
        egg.setScale(vectorScale * 0.95f);
        egg.distance = 200f;
        stones.addChild(egg);
    }

    @Override
    protected void doDetach() {

    }
}
