package yo.app.game.football.core;

import yo.app.App;

/** The football game on the main screen's landscape; its scene is the game engine's, which this build doesn't hold. */
public class FootballGame {
    public final App app;

    public FootballGame(App app) {
        this.app = app;
    }
}
