/*
 * Stand-in for the water shader effect of the ocean: a display object that keeps what the shader
 * would read (its effect flags, position, size, the reflection texture) and the ocean sound
 * controller it owns; it draws nothing.
 */
package yo.lib.gl.effects.water.real;

import app.ui.landscape.LandscapeView;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.RenderTexture;

public class WaterLayer extends DisplayObject {
    public static final Companion Companion = new Companion();
    public final LandscapeView view;
    public boolean showBeach;
    public boolean showSSS;
    public boolean showDeepWater;
    public boolean showLocalFoam;
    public boolean showGlobalFoam;
    public boolean showFoamShadow;
    public boolean showInteractiveWater;
    public boolean loaded;
    public RenderTexture reflectionTexture;
    public float width;
    public float height;
    private OceanSoundController soundController;

    public WaterLayer(LandscapeView view) {
        this.view = view;
        name = "water";
    }

    public static final class Companion {
        private Companion() {
        }

        /** A wind speed (m/s, absolute) as the water's wave strength, 0 in calm to 1 from 15 m/s. */
        public float normalizeWindSpeed(float speed) {
            return Math.min(1f, speed / 15f);
        }
    }

    public void setShowBeach(boolean value) {
        showBeach = value;
    }

    public void setShowSSS(boolean value) {
        showSSS = value;
    }

    public void setShowDeepWater(boolean value) {
        showDeepWater = value;
    }

    public void setShowLocalFoam(boolean value) {
        showLocalFoam = value;
    }

    public void setShowGlobalFoam(boolean value) {
        showGlobalFoam = value;
    }

    public void setShowFoamShadow(boolean value) {
        showFoamShadow = value;
    }

    public void setShowInteractiveWater(boolean value) {
        showInteractiveWater = value;
    }

    public void setReflectionTexture(RenderTexture texture) {
        reflectionTexture = texture;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public OceanSoundController getSoundController() {
        return soundController;
    }

    public void setSoundController(OceanSoundController controller) {
        soundController = controller;
    }

    @Override
    protected void doDispose() {
        if (soundController != null) {
            soundController.dispose();
        }
    }
}
