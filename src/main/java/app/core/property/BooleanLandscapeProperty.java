package app.core.property;

/** A landscape property that is on or off. */
public class BooleanLandscapeProperty extends LandscapeProperty {
    private boolean value;

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean isChecked() {
        return value;
    }
}
