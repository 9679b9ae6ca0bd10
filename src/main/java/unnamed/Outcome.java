package unnamed;

/** How a request ended. */
public abstract class Outcome {
}
