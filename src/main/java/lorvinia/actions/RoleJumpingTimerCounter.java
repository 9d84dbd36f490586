package lorvinia.actions;

/**
 * 角色跳跃鞋计时; RoleWidget restarts this timer by its class.
 */
public class RoleJumpingTimerCounter extends TimerCounter{

	public RoleJumpingTimerCounter() {
		super();
	}

}
