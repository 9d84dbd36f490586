package lorvinia.models;

/**
 * On-screen controls of the role.
 */
public interface RoleController {

	void moveLeft(boolean enable);

	void moveRight(boolean enable);

	boolean jump(boolean enable);
}
