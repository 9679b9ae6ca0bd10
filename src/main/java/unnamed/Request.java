package unnamed;

/** A request put on a RequestQueue; told apart by identity. */
public class Request {
}
