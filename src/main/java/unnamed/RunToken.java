package unnamed;

/** One request to run a work id. Tokens are told apart by identity: equal ids may join one run. */
public final class RunToken {
    public final GenerationalId id;

    public RunToken(GenerationalId id) {
        this.id = id;
    }
}
