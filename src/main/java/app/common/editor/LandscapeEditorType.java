/*
 * Gives each landscape editor screen a short screen id, which getScreenId returns; the id is the
 * only data a constant carries.
 */
package app.common.editor;

/** The screens of the landscape editor. */
public enum LandscapeEditorType {
    SKY_EDITOR("sky"), OUTLINE("outline"), CROP("crop"), HORIZON_LEVEL("horizon"), PROPERTIES("properties");

    private final String screenId;

    LandscapeEditorType(String screenId) {
        this.screenId = screenId;
    }

    public String getScreenId() {
        return screenId;
    }
}
