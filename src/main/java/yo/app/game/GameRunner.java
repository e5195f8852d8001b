package yo.app.game;

import yo.app.game.football.core.FootballGame;

/** Runs the main screen's game: a started game stays current (its end is the game engine's, not in this build). */
public class GameRunner {
    private FootballGame currentGame;

    public FootballGame getCurrentGame() {
        return currentGame;
    }

    public void startGame(FootballGame game) {
        currentGame = game;
    }
}
