package app.landscape.category;

/** A request to bring the "create landscape" row into view. */
public final class CreateCategoryScroll {
    public boolean scroll;
}
