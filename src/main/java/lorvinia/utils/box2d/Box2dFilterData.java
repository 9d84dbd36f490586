/*
 * Holds collision filter settings (group index, category bits and mask bits) for the game's
 * fixture kinds, and tests whether two filters collide. shouldCollide on two fixtures applies the
 * same rule as Box2D's default filter: a shared non-zero group index decides outright; otherwise
 * each mask must contain the other's category. The int overload applies only the bit test and is
 * used by main to print one pairing.
 */
package lorvinia.utils.box2d;

import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

public class Box2dFilterData {

	public static void main(String[] args) {
		// Monster mask 0x0004 & bullet category 0x0004 is non-zero, and monster category 0x0008 &
		// bullet mask 0x0008 is non-zero, so this prints true.
		System.out.println("monsterBullet : " + shouldCollide(monsterCategoryBits, monsterMaskBits, bulletCategoryBits, bulletMaskBits));

	}
	
	public static final boolean shouldCollide(Fixture fa, Fixture fb) {
		Filter faf = fa.getFilterData();
		Filter fbf = fb.getFilterData();
		
		// With equal non-zero group indexes the bits are ignored: two fixtures in group -1 never
		// collide here, two in group 1 always do.
		if (faf.groupIndex == fbf.groupIndex && faf.groupIndex != 0) {
			return faf.groupIndex > 0;
		}
		
		// Role against ground: mask 0xFF & category 0xFE and category 0xFF & mask 0xFE are both
		// non-zero, so they collide; their groups (-1, 1) differ and do not decide.
		boolean collide = (faf.maskBits & fbf.categoryBits) != 0 && (faf.categoryBits & fbf.maskBits) != 0;
		
		return collide;
	}
	
	/**
	 * Bit test alone, without the group index rule.
	 */
	private static final boolean shouldCollide(int cb1, int mb1, int cb2, int mb2) {
		return (mb1 & cb2) != 0 && (cb1 & mb2) != 0;
	}
	
	/**
	 * Group 0 never triggers the group rule, so these fixtures always fall through to the bit
	 * test.
	 */
	public static final int obstacleGroupIndex = 0;
	// 是碰撞组
	public static final int obstacleCategoryBits = 0x0010;
	// 可以碰撞的种类
	public static final int obstacleMaskBits = Box2dFilterData.airwallCategoryBits;
	
	/**
	 * Airwall, bullet, role and brick chip all use -1, so any pair from these kinds never collides
	 * under the group rule.
	 */
	public static final int airwallGroupIndex = -1;
	// 是碰撞组
	public static final int airwallCategoryBits = 0x0004;
	// 可以碰撞的种类
	public static final int airwallMaskBits = 0x0008;
	
	public static final int bulletGroupIndex = -1;
	// 是碰撞组
	public static final int bulletCategoryBits = 0x0004;
	// 可以碰撞的种类
	public static final int bulletMaskBits = 0x0008;
	
	public static final int monsterBulletGroupIndex = 0;
	// 是碰撞组
	public static final int monsterBulletCategoryBits = 0x0004;
	// 可以碰撞的种类
	public static final int monsterBulletMaskBits = 0x0008;
	
	public static final int monsterGroupIndex = 0;
	// 是碰撞组
	public static final int monsterCategoryBits = 0x0008;
	// 可以碰撞的种类
	public static final int monsterMaskBits = Box2dFilterData.airwallCategoryBits;
	
	public static final int ladderGroupIndex = 0;
	// 是碰撞组
	public static final int ladderCategoryBits = 0x0004;
	// 可以碰撞的种类
	public static final int ladderMaskBits = 0x0028;
	
	public static final int roleGroupIndex = -1;
	// 是碰撞组
	public static final int roleCategoryBits = 0x00FF;
	// 可以碰撞的种类
	public static final int roleMaskBits = 0x00FF;
	
	/**
	 * Two ground fixtures always collide, whatever their bits.
	 */
	public static final int groundGroupIndex = 1;
	// 是碰撞组
	public static final int groundCategoryBits = 0x00FE;
	// 可以碰撞的种类
	public static final int groundMaskBits = 0x00FE;
	
	public static final int brickChipGroupIndex = -1;
	// 是碰撞组
	public static final int brickChipCategoryBits = 0x00FE;
	// 可以碰撞的种类
	public static final int brickChipMaskBits = 0x0004;
	
	public static final int itemGroupIndex = 0;
	// 是碰撞组
	public static final int itemCategoryBits = 0x0020;
	// 可以碰撞的种类
	public static final int itemMaskBits = 0x0004;
}
