package videocall;

/**
 * Empty class; it declares no members and extends nothing.
 */
public class SinchService {
}
