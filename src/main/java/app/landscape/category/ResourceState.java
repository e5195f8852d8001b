/*
 * Holds one of three load states as a code (0 loading, 1 loaded, 2 failed), made only through the
 * companion's factories.
 */
package app.landscape.category;

/** Where the showcase load stands: loading, loaded or failed. */
public final class ResourceState {
    public static final Companion Companion = new Companion();
    private final int state;

    private ResourceState(int state) {
        this.state = state;
    }

    public boolean isLoading() {
        return state == 0;
    }

    public boolean isSuccess() {
        return state == 1;
    }

    public boolean isError() {
        return state == 2;
    }

    /** Makes the states. */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Each call makes a new instance and equals isn't overridden, so compare states with the
         * is methods, not with ==.
         */
        public ResourceState loading() {
            return new ResourceState(0);
        }

        public ResourceState success() {
            return new ResourceState(1);
        }

        public ResourceState error() {
            return new ResourceState(2);
        }
    }
}
