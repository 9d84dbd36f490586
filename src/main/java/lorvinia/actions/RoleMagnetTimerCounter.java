package lorvinia.actions;

/**
 * 角色吸金计时; RoleWidget restarts this timer by its class.
 */
public class RoleMagnetTimerCounter extends TimerCounter{

	public RoleMagnetTimerCounter() {
		super();
	}

}
