package lorvinia.actions;

/**
 * 角色变大计时; RoleWidget restarts this timer by its class.
 */
public class RoleGrowUpTimerCounter extends TimerCounter{

	public RoleGrowUpTimerCounter() {
		super();
	}

}
