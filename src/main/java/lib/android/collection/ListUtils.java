package lib.android.collection;

import java.util.List;

/** Finds and counts the items of a list that pass a predicate, which reads the current item. */
public final class ListUtils {
    private ListUtils() {
    }

    public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
        for (int i = 0; i < list.size(); i++) {
            predicate.item = list.get(i);
            if (predicate.test()) {
                return i;
            }
        }
        return -1;
    }

    public static <T> int count(List<T> list, Predicate<T> predicate) {
        int count = 0;
        for (T value : list) {
            predicate.item = value;
            count += predicate.test() ? 1 : 0;
        }
        return count;
    }

    /** A test of the current item. */
    public abstract static class Predicate<T> {
        protected Object item;

        protected abstract boolean test();
    }
}
