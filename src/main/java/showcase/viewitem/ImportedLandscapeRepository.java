package showcase.viewitem;

/** Landscapes opened from files ("recent"), kept in their own folder; the row leaves the list while empty. */
public final class ImportedLandscapeRepository extends AuthorLandscapeRepository {
    public static final ImportedLandscapeRepository companion = new ImportedLandscapeRepository();

    private ImportedLandscapeRepository() {
        super("recent", "landscape/imported", "Recent");
    }
}
