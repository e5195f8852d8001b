package app.landscape.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.lib.mp.locale.Translator;

/**
 * The actions offered on landscapes: as a menu (visible, its option ids with their enabled states
 * and titles) and as the action mode over a selection (active, its enabled actions).
 */
public final class ActionModeState {
    public static final Companion Companion = new Companion();
    public boolean visible;
    public boolean active;
    public final List<Integer> options = new ArrayList<>();
    public final Set<Integer> enabledActions = new HashSet<>();
    private final Map<Integer, Boolean> enabledStates = new HashMap<>();
    private final Map<Integer, String> titles = new HashMap<>();

    public ActionModeState(boolean visible) {
        this.visible = visible;
    }

    public Map<Integer, Boolean> getEnabledStates() {
        return enabledStates;
    }

    /** Titles that replace an option's own. */
    public Map<Integer, String> getTitles() {
        return titles;
    }

    public boolean hasItem(int id) {
        return options.contains(id);
    }

    /** The title of an action, or of a menu option, with its own id. */
    public String getTitle(int id) {
        String title = titles.get(id);
        return title != null ? title : Companion.getActionTitle(id);
    }

    /** The actions' titles. */
    public static final class Companion {
        private Companion() {
        }

        public String getActionTitle(int action) {
            switch (action) {
                case 1:
                    return Translator.translate("Properties");
                case 16:
                    return Translator.translate("Share");
                case 256:
                    return Translator.translate("Open");
                case 4096:
                    return Translator.translate("Delete");
                case 65536:
                    return Translator.translate("Advanced");
                case 1048576:
                    return Translator.translate("Sky");
                case 16777216:
                    return Translator.translate("Blur");
                default:
                    return Translator.translate("Edit");
            }
        }
    }
}
