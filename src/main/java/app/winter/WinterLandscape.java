/*
 * Assembles the winter landscape. doInit creates a view with a skyline curve and a season book,
 * then adds every scene part to that book: foreground, snow, trees, iceberg, far scenery, lake,
 * birds, aircraft, balloons, snowman, horses, a pumpkin and, when the sprites report winter, the
 * egg hunt. It also creates the wind model and, when sound output exists, the ambient sound
 * manager that reuses that wind model. doPlayChange passes the play state to both of them, and
 * doDispose releases them before calling super.
 */
package app.winter;

import java.util.ArrayList;

import app.ui.landscape.CurveHitTester;
import app.ui.landscape.LandscapePart;
import app.ui.landscape.LandscapeView;
import app.winter.iceberg.WinterIceberg;
import app.winter.snow.SnowPilePart;
import app.winter.trees.FarTreesPart;

import rs.lib.mp.Range;
import rs.lib.mp.display.Point;

import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;
import yo.lib.gl.stage.util.DynamicWindModel;

public class WinterLandscape extends Landscape {
    public WinterIceberg iceberg;
    private DynamicWindModel windModel;
    private AmbientSoundManager soundManager;

    public DynamicWindModel getWindModel() {
        return windModel;
    }

    @Override
    protected void doDispose() {
        windModel.dispose();
        windModel = null;
        if (soundManager != null) {
            soundManager.dispose();
        }
        super.doDispose();
    }

    @Override
    protected void doInit() {
        LandscapeView view = new LandscapeView(this);
        // Matches the 200 parallax used for the nearest foreground parts.
        view.setParallaxDistanceToLand(200);
        setView(view);

        // The horizon is given as a polyline of vector-space points running from x 0 to 960. The
        // view uses it through setSkyLine.
        CurveHitTester skyLine = new CurveHitTester(new Point[]{
                new Point(0, 745),
                new Point(105, 745),
                new Point(230, 680),
                new Point(320, 680),
                new Point(480, 760),
                new Point(630, 730),
                new Point(710, 740),
                new Point(770, 690),
                new Point(960, 726),
        });
        view.setSkyLine(skyLine);

        SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
        book.setServerResidenceForNativeLandscape(this, 0);
        LandscapePart landPart = view.landPart;
        landPart.add(book);

        // Must exist before the ambient sound manager, which takes it for the wind sound.
        this.windModel = new DynamicWindModel();
        windModel.setContext(getContext());
        windModel.setPlay(isPlay());

        book.add(new WinterForeground());

        LandscapePart part = new SnowPilePart();
        book.add(part);

        part = new FarTreesPart();
        part.setParallaxDistance(400);
        book.add(part);

        iceberg = new WinterIceberg();
        iceberg.setParallaxDistance(400);
        book.add(iceberg);

        StaticObjectPart pObj = new StaticObjectPart("farForest_mc", 800);
        pObj.setParallaxDistance(600);
        pObj.snowInWinter = true;
        book.add(pObj);

        pObj = new StaticObjectPart("farField_mc", 800);
        pObj.setParallaxDistance(600);
        pObj.snowInWinter = true;
        book.add(pObj);

        pObj = new StaticObjectPart("farRightForest_mc", 800);
        pObj.setParallaxDistance(600);
        pObj.snowInWinter = true;
        book.add(pObj);

        pObj = new StaticObjectPart("centerGround_mc", 600);
        pObj.setParallaxDistance(600);
        pObj.snowInWinter = true;
        book.add(pObj);

        part = new StaticObjectPart("smallTrees_mc", 600);
        part.setParallaxDistance(400);
        book.add(part);

        part = new StaticObjectPart("pagoda_mc", 600);
        part.setParallaxDistance(400);
        book.add(part);

        part = new StaticObjectPart("bridgeReflection_mc", 400);
        part.setParallaxDistance(400);
        book.add(part);

        part = new StaticObjectPart("leftWaterStones_mc", 400);
        part.setParallaxDistance(400);
        book.add(part);

        // EggHuntPart looks up a child by this same name when it attaches.
        part = new StaticObjectPart("rightWaterStones_mc", 400);
        part.setParallaxDistance(400);
        book.add(part);

        part = new StaticObjectPart("piles_mc", 400);
        part.setParallaxDistance(400);
        book.add(part);

        part = new StaticObjectPart("bridge_mc", 400);
        part.setParallaxDistance(400);
        book.add(part);

        part = new FrozenLakePart();
        part.setParallaxDistance(400);
        book.add(part);

        AirCoveredPart pAir = new AirCoveredPart("rightGround_mc", 400, 600);
        pAir.setParallaxDistance(400);
        pAir.snowInWinter = true;
        book.add(pAir);

        BirdsPart birds = new BirdsPart(300, "birds_mc", "bridge_mc");
        birds.setParallaxDistance(600);
        book.add(birds);
        birds.setVectorHeight(150f);

        AirplanesPart airplanes = new AirplanesPart();
        airplanes.yRange = new Range(400, 700);
        airplanes.distanceRange = new Range(1000, 2500);
        book.add(airplanes);

        BalloonsPart balloons = new BalloonsPart("balloons", "farForest_mc");
        // Ground level 825 is in vector units and converted with the view's vector scale; the
        // horse walking area also uses y 825.
        balloons.setGroundLevel(825 * getView().getVectorScale());
        book.add(balloons);

        SnowmanPart snowman = new SnowmanPart("snowman");
        snowman.vectorX = 720;
        snowman.vectorY = 850;
        book.add(snowman);
        snowman.setParallaxDistance(600);

        addWalkingHorses(book);

        HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(260f);
        pumpkin.x = 920f;
        pumpkin.y = 930f;
        pumpkin.scaleRadiusPercent = 0.1f;
        pumpkin.identityScale = 1;
        book.add(pumpkin);

        // The egg hunt is added only when the sprite set reports winter.
        boolean winter = getContext().sprites.isWinter();
        if (winter) {
                book.add(new EggHuntPart());
        }

        // Ambient sound exists only when the context has sound output. Otherwise soundManager stays
        // null, which is why doDispose and doPlayChange check it.
        if (getContext().soundManager != null) {
            soundManager = new AmbientSoundManager(getContext(), windModel);
            soundManager.setPlay(isPlay());
            soundManager.start();
        }
    }

    /**
     * One walking area spans x 0–500 at y 825 and is entered only from the left.
     */
    private void addWalkingHorses(LandscapePart book) {
        WalkingHorsesPart part = new WalkingHorsesPart("horse_mc", "bridge_mc");
        ArrayList<HorseWalkingArea> areas = new ArrayList<>();
        HorseWalkingArea area = new HorseWalkingArea();
        area.leftEntrance = true;
        area.rightEntrance = false;
        area.leftBorder = 0f;
        area.rightBorder = 500f;
        area.y = 825f;
        areas.add(area);
        part.areas = areas;
        part.setDistance(600f);
        part.setParallaxDistance(600);
        part.distanceScale = 1.2f;
        book.add(part);
    }

    @Override
    protected void doPlayChange(boolean play) {
        windModel.setPlay(play);
        if (soundManager != null) {
            soundManager.setPlay(play);
        }
    }
}
