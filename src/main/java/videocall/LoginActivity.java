package videocall;

/**
 * Empty class with no members and no superclass.
 */
public class LoginActivity  {
}
