package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.context.LandscapeContext;
import rs.lib.mp.display.DisplayObject;
import yo.app.App;
import yo.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SparkEffectTest {
    @Test
    public void sparksGrowAndFadeUpToTenThenFinishRemovesTheEffect() {
        AppHost.getInstance().loadModel(null);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        App app = ((MainFragment) activity.getCurrentFragment()).app;
        assertTrue(app.loadTask.isSuccess());
        LandscapeContext context = app.landscapeHost.getContext();
        SparkEffect effect = new SparkEffect(context);
        effect.sparkSymbol = "spark";
        app.landscapeHost.getLandscape().addChild(effect);
        effect.start();
        assertEquals(1, effect.getChildren().size());
        for (int i = 0; i < 80; i++) {
            context.ticker.tick(context.ticker.getTime() + 20);
        }
        assertEquals(10, effect.getChildren().size());
        for (DisplayObject spark : effect.getChildren()) {
            float t = (Float) spark.data;
            assertEquals((1 - Math.abs(2 * t - 1)) * 0.45f, spark.getAlpha(), 1e-4);
            assertEquals(3 + 4 * t, spark.getScaleX(), 1e-4);
        }
        effect.finish();
        assertNull(effect.getParent());
        float alpha = effect.getChildren().get(0).getAlpha();
        context.ticker.tick(context.ticker.getTime() + 20);
        assertEquals(alpha, effect.getChildren().get(0).getAlpha(), 0);
    }
}
