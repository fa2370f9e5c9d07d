package auth;

/**
 * The user's account record as the server returns it. It is only stored and passed on; none of
 * its fields is read.
 */
public class UserInfo {
}
