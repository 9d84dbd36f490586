/*
 * Fixed price tables for the shop: dollar packs that give diamonds and diamond packs that give
 * gold, each listed from cheapest to dearest.
 */
package lorvinia.configs;

import java.util.Arrays;
import java.util.List;

/**
 * 商店礼包. A pack's index is its Pay product id.
 */
public class ShopConfig {

	/**
	 * Arrays.asList gives a fixed-size list, and the getters hand out this same list; set works on
	 * it, but add and remove throw.
	 */
	private static final List<DollarToDiamond> DOLLAR_TO_DIAMOND = Arrays.asList(
			new DollarToDiamond(0.99f, 1100),
			new DollarToDiamond(2.99f, 3500),
			new DollarToDiamond(4.99f, 6500),
			new DollarToDiamond(9.99f, 15000),
			new DollarToDiamond(19.99f, 32000));

	/**
	 * Bigger packs give more gold per diamond: 50 diamonds give 500 gold, 10 each, while 1000 give
	 * 14000, 14 each.
	 */
	private static final List<DiamondToGold> DIAMOND_TO_GOLD = Arrays.asList(
			new DiamondToGold(50, 500),
			new DiamondToGold(100, 1100),
			new DiamondToGold(200, 2400),
			new DiamondToGold(500, 6500),
			new DiamondToGold(1000, 14000));

	public static List<DollarToDiamond> getDollarToDiamond() {
		return DOLLAR_TO_DIAMOND;
	}

	public static List<DiamondToGold> getDiamondToGold() {
		return DIAMOND_TO_GOLD;
	}

	public static class DollarToDiamond {
		public float dollar;
		public int diamond;

		public DollarToDiamond(float dollar, int diamond) {
			this.dollar = dollar;
			this.diamond = diamond;
		}
	}

	public static class DiamondToGold {
		public int diamond;
		public int gold;

		public DiamondToGold(int diamond, int gold) {
			this.diamond = diamond;
			this.gold = gold;
		}
	}
}
