package yo.comments.model;

/** A comment on a landscape: its id, its author and its text. */
public final class CommentData {
    public final String id;
    public final String text;
    private final Author author;

    public CommentData(String id, Author author, String text) {
        this.id = id;
        this.author = author;
        this.text = text;
    }

    public Author getAuthor() {
        return author;
    }

    /** Who wrote a comment. */
    public static final class Author {
        public final String name;

        public Author(String name) {
            this.name = name;
        }
    }
}
