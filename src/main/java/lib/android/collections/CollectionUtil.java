package lib.android.collections;

import java.util.List;

/** Searches and walks lists with a condition or visitor that reads the current item (and index). */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** A test of one item, which it reads through getItem. */
    public abstract static class Condition<T> {
        private T item;

        protected abstract boolean test();

        protected T getItem() {
            return item;
        }
    }

    /** Work on one item, set with its index before each run. */
    public abstract static class Visitor<T> {
        public T item;
        public int index;

        public abstract void run();
    }

    /** The index of the first item that passes the condition, or -1. */
    public static <T> int indexOf(List<T> list, Condition<T> condition) {
        for (int i = 0; i < list.size(); i++) {
            condition.item = list.get(i);
            if (condition.test()) {
                return i;
            }
        }
        return -1;
    }

    public static <T> void forEach(List<T> list, Visitor<T> visitor) {
        for (int i = 0; i < list.size(); i++) {
            visitor.item = list.get(i);
            visitor.index = i;
            visitor.run();
        }
    }
}
