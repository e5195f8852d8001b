package app.core.property;

/** A property of a landscape that the card offers, with its label and its control's index. */
public class LandscapeProperty {
    public int index;
    public String label;
}
