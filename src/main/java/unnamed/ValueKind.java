package unnamed;

public enum ValueKind {
    DEFAULT
}
