package lorvinia.actions;

/**
 * 角色加速计时; RoleWidget restarts this timer by its class.
 */
public class RoleSpeedTimerCounter extends TimerCounter{

	public RoleSpeedTimerCounter() {
		super();
	}

}
