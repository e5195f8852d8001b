package rs.lib.mp;

/** Something loaded on demand: load calls back when it is loaded. */
public interface Loadable {
    boolean isLoaded();

    void load(Callback callback);
}
