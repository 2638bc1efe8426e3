package unnamed;

public final class Checks {

    private Checks() {
    }

    /**
     * Throws a NullPointerException carrying message when reference is null.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
