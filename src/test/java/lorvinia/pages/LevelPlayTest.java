/*
 * Robolectric tests that play level 1_1, with 1_5 for the locked-node and gift-box cases, through
 * the real game loop: each test opens the game with GameStart.launch or the LevelPlay helpers play
 * and start, then taps, holds and runs simulated time. The checks read the current page or dialog,
 * HUD text through MenuJobsTest.text, and the role widget's counters, position and body velocity.
 * The helpers page() and logic() reach the running level through the static GamePage.instance, so
 * they are only meaningful after a level has opened. Where the menu decides what a node does, a
 * test first writes the stars and current level it relies on into UserData, because that state
 * outlives a single test.
 */
package lorvinia.pages;

import static lorvinia.pages.MenuJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.LevelPlay.brick;
import static testsupport.LevelPlay.menu;
import static testsupport.LevelPlay.near;
import static testsupport.LevelPlay.play;
import static testsupport.LevelPlay.put;
import static testsupport.LevelPlay.role;
import static testsupport.LevelPlay.start;
import static testsupport.LevelPlay.tapNode;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.GameStart;
import lorvinia.models.Direction;
import lorvinia.pages.dialogs.GameGuideDialog;
import lorvinia.pages.dialogs.GameInDialog;
import lorvinia.pages.dialogs.GameInDropDialog;
import lorvinia.pages.dialogs.GamePauseDialog;
import lorvinia.pages.dialogs.MenuItemListDialog;
import lorvinia.pages.widgets.layers._LogicLayerWidget;
import lorvinia.pages.widgets.tiles.BrickTileWidget;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.MonsterWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.records.UserData;

/** The level jobs C2, D1 and E1-E13, each played from the launcher's start as a player would. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {
	/**
	 * Returns whatever GamePage.instance holds; the tests call it only after play or start has
	 * opened a level, otherwise it would describe no running map.
	 */
	static GamePage page() {
		return GamePage.instance;
	}

	/**
	 * The collision layer of the running map, which the near lookups search for monsters and
	 * items.
	 */
	static _LogicLayerWidget logic() {
		return page().getTmxWidget().getCollisionLayer();
	}

	@Test
	public void aLockedNodeStaysShutAndALaterLevelGoesThroughItsItemList() {
		GameStart game = GameStart.launch(new Intent());
		// A star of -1 keeps 1_3 shut, so its tap opens no dialog; 0 on 1_5 lets its tap open the
		// item list, whose button starts loading with 1_5 as the map path.
		UserData.setStar("1_3", -1);
		UserData.setStar("1_5", 0);
		UserData.setCurrentLevel("1_1");
		tapNode(menu(game), "1_3");
		assertNull(GameStart.dialog());
		tapNode(game, "1_5");
		assertTrue(GameStart.dialog() instanceof MenuItemListDialog);
		game.tap("button");
		assertTrue(game.runUntil(GameLoadingPage.class, 2));
		assertEquals("1_5", ((GameLoadingPage) GameStart.page()).tmxPath);
	}

	@Test
	public void theLoadingBarFillsForAtLeastFiveSecondsThenTheLevelOpens() {
		GameStart game = GameStart.launch(new Intent());
		UserData.setCurrentLevel("1_1");
		tapNode(menu(game), "1_1");
		// Taken right after the node tap, so the five-second check below covers the whole loading
		// page.
		long shown = System.nanoTime();
		GameLoadingPage loading = (GameLoadingPage) GameStart.page();
		Actor bar = loading.findActor(loading.barPath);
		// Slow loads show their progress, fast ones a 5 s fill: either way the bar passes through a part.
		List<Float> widths = new ArrayList<Float>();
		// Samples the bar width once per step until GamePage is current, giving up after 10 s.
		assertTrue(game.runUntil(() -> {
			widths.add(bar.getWidth());
			return GameStart.page() instanceof GamePage;
		}, 10));
		// Wall-clock time: 5,000,000,000 ns divided by 1e9 gives 5.0, so the load must have taken
		// at least five real seconds.
		assertTrue((System.nanoTime() - shown) / 1e9 >= 5);
		// The last sample is compared with the final width; at least one earlier sample must be
		// strictly between empty and that width.
		assertTrue(widths.stream().anyMatch(w -> w > 0 && w < bar.getWidth()));
	}

	@Test
	public void theIntroShowsTheLevelWhileTheMapWaitsThenPlayBegins() {
		GameStart game = play("1_1", true);
		assertTrue(GameStart.dialog() instanceof GameInDialog);
		assertEquals("01-01", text("noad/56"));
		assertEquals("3", text("noad/ming"));
		assertEquals("3", text("noad/chuizi"));
		assertEquals("05:00", text("noad/shijian"));
		// The intro holds the map paused with the clock at 300 s, the 05:00 shown above.
		assertTrue(page().getTmxWidget().isPause());
		assertEquals(300, role().getGameTime(), 0);
		// The intro must close by itself within 2.5 s, and half a second of play after that has to
		// move the clock below 300.
		assertTrue(game.runUntil(() -> !(GameStart.dialog() instanceof GameInDialog), 2.5f));
		game.run(0.5f);
		assertTrue(role().getGameTime() < 300);
	}

	@Test
	public void theGiftBoxBeforeALaterLevelGivesItsReward() {
		GameStart game = play("1_5", true);
		GameInDialog intro = (GameInDialog) GameStart.dialog();
		RoleWidget role = role();
		// Snapshots taken before the two gift taps; the check then allows 14 s rather than the 15
		// s minimum, a one-second margin.
		int life = role.getLife(), bullets = role.getBulletCount();
		float time = role.getGameTime();
		game.tap("yesad/ad1/ui_btn_play1");
		// Waits up to 5 s for the intro's buttonad2 flag to turn true before the second button is
		// tapped.
		assertTrue(game.runUntil(() -> intro.buttonad2, 5));
		game.tap("yesad/ad2/ui_btn_play");
		assertNull(GameStart.dialog());
		// One of the rewards: 3-5 bullets, 15-30 s or a life.
		assertTrue(role.getBulletCount() >= bullets + 3 || role.getGameTime() >= time + 14 || role.getLife() == life + 1);
	}

	@Test
	public void theFirstPlayTeachesMovingFiringAndJumpingInTurn() {
		// With false, the guide dialog appears within 5 s and steps through g1, g2 and g3 in
		// order.
		GameStart game = play("1_1", false);
		assertTrue(game.runUntil(() -> GameStart.dialog() instanceof GameGuideDialog, 5));
		game.tap("/");
		assertTrue(page().findActor("guide/g1").isVisible());
		// While g1 shows, the fire and pause taps are ignored: no pause dialog opens and the count
		// stays at 3/3.
		game.tap("rightui/fashe");
		game.tap("/zanting");
		assertNull(GameStart.dialog());
		assertEquals("3/3", text("bullet"));
		// Moving right is what moves the guide on to g2; only then does a shot spend a bullet, and
		// the g3 step follows.
		game.hold("leftui/you", 0.3f);
		assertTrue(page().findActor("guide/g2").isVisible());
		game.tap("rightui/fashe");
		assertEquals("2/3", text("bullet"));
		assertTrue(page().findActor("guide/g3").isVisible());
		// The jump ends the guide: its group leaves the page and UserData.isShowGuide reads true.
		game.tap("rightui/tiaoyue");
		assertNull(page().findActor("guide"));
		assertTrue(UserData.isShowGuide());
	}

	@Test
	public void theMoveButtonsRunTheRoleAndTheCameraFollows() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		float x = role.getX();
		assertEquals(0, page().getTmxWidget().getMapData().getViewBounds().x, 0);
		// The camera starts at x 0; holding right until the view has scrolled must carry the role
		// more than 250 px and turn it to face right.
		assertTrue(game.hold(page().findActor("leftui/you"), () -> page().getTmxWidget().getMapData().getViewBounds().x > 0, 3));
		assertTrue(role.getX() > x + 250);
		assertEquals(Direction.right, role.getFace());
		x = role.getX();
		game.hold("leftui/zuo", 0.5f);
		assertTrue(role.getX() < x - 50);
		assertEquals(Direction.left, role.getFace());
		// Pausing opens the pause dialog and leaves the role not moving.
		game.tap("/zanting");
		assertTrue(GameStart.dialog() instanceof GamePauseDialog);
		assertFalse(role.isMoving());
	}

	@Test
	public void jumpingTwiceClimbsHigherAndAThirdPressInTheAirDoesNothing() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		// Away from the hint spot over the start.
		game.hold("leftui/you", 0.4f);
		float ground = role.getY();
		// The first tap lifts the role more than 20 px off its ground height.
		game.tap("rightui/tiaoyue");
		assertTrue(role.getY() > ground + 20);
		// A second tap in the air is taken; the test waits for the fall to begin and checks that
		// the peak cleared 200 px.
		game.tap("rightui/tiaoyue");
		assertTrue(game.runUntil(() -> role.getBody().getLinearVelocity().y < 0, 2));
		assertTrue(role.getY() > ground + 200);
		// A third tap while falling must not turn the fall into a rise; once the role is back
		// within 1 px of the ground, a jump works again.
		game.tap("rightui/tiaoyue");
		assertTrue(role.getBody().getLinearVelocity().y < 0);
		assertTrue(game.runUntil(() -> role.getY() < ground + 1, 3));
		game.tap("rightui/tiaoyue");
		assertTrue(role.getY() > ground + 20);
	}

	@Test
	public void firingSpendsBulletsUntilTheButtonIsSwappedAndAShotKillsTheWalker() {
		GameStart game = start("1_1");
		MonsterWidget walker = near(logic(), "monsters", MonsterWidget.class, 30);
		// One shot takes the count from 3/3 to 2/3, and the walker has up to 8 s to die.
		game.tap("rightui/fashe");
		assertEquals("2/3", text("bullet"));
		assertTrue(game.runUntil(walker::isDeath, 8));
		game.tap("rightui/fashe");
		game.tap("rightui/fashe");
		// With no bullets left the fire button is hidden and image198 is shown in its place.
		assertEquals("0/3", text("bullet"));
		assertFalse(page().findActor("rightui/fashe").isVisible());
		assertTrue(page().findActor("rightui/image198").isVisible());
	}

	@Test
	public void runningThroughTheItemRowCollectsEachKind() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		// Gold picked up in the level must not reach the saved wallet during play, checked at the
		// end.
		int wallet = UserData.getGold();
		// Stands for reaching the row of items near the end of the level.
		put(role, 204, 2);
		// 216 * 64 = 13824 px, the point past which the whole item row has been run through.
		assertTrue(game.hold(page().findActor("leftui/you"), () -> role.getX() > 216 * 64, 6));
		// The life counter goes from 3 to 4.
		assertEquals("4", text("life"));
		assertTrue(role.getGold() > 0);
		assertTrue(text("gold").startsWith(role.getGold() + "/"));
		assertTrue(role.getDiamond() > 0);
		assertTrue(role.speedIncrement > 0 && role.jumpingIncrement > 0);
		assertTrue(role.getMagnet().isOn() && role.isInvincible());
		assertEquals(1, page().findActor("niubility/image170").getColor().a, 0);
		assertEquals(wallet, UserData.getGold());
	}

	@Test
	public void chestsSprayGoldAndDiamondsAndTheGiftBoxOpensAndGoes() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		// Stands for having bounced up to the high platform that holds the treasure chest.
		put(role, 175.5f, 7.25f);
		// Holds right until the chest has given at least one diamond, within 3 s.
		assertTrue(game.hold(page().findActor("leftui/you"), () -> role.getDiamond() > 0, 3));
		int gold = role.getGold();
		ItemWidget giftBox = near(logic(), "items", ItemWidget.class, 201);
		// Stands for walking on to the cover that hides the gift box and the gold chest.
		put(role, 199, 2);
		// Passes once at least 3 more gold has arrived and the gift box is marked for removal; it
		// must also have opened.
		assertTrue(game.hold(page().findActor("leftui/you"), () -> role.getGold() >= gold + 3 && giftBox.shouldRemove(), 4));
		assertTrue(giftBox.isChestOpen());
	}

	@Test
	public void headButtingBricksBreaksOneAndBumpsACoinOutOfAnother() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		BrickTileWidget breakable = (BrickTileWidget) brick(page().getTmxWidget(), 19, 4);
		// Stands for walking under the bricks.
		put(role, 19.2f, 2);
		// Two tenths of a second let the role settle on the floor before it jumps.
		game.run(0.2f);
		game.tap("rightui/tiaoyue");
		assertTrue(game.runUntil(breakable::isExplode, 2));
		// After the brick breaks, the life counter must reach 4 within 3 s.
		assertTrue(game.runUntil(() -> "4".equals(text("life")), 3));
		// The brick at column 18 gives a single coin when head-butted.
		put(role, 18.2f, 2);
		game.run(0.2f);
		game.tap("rightui/tiaoyue");
		assertTrue(game.runUntil(() -> role.getGold() == 1, 3));
	}

	@Test
	public void stompingKillsTheWalkerAndTouchingAMonsterFromTheSideHurts() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		MonsterWidget walker = near(logic(), "monsters", MonsterWidget.class, 30);
		// Stands for jumping on to the walker.
		role.forcePosition(walker.getX(), walker.getY() + 150);
		// A stomp kills the walker within 2 s, costs no life (still 3) and sends the role back up.
		assertTrue(game.runUntil(walker::isDeath, 2));
		assertEquals("3", text("life"));
		assertTrue(role.getBody().getLinearVelocity().y > 0);
		MonsterWidget fast = near(logic(), "monsters", MonsterWidget.class, 134);
		// Stands for walking up to the fast walker.
		put(role, 132, 2);
		// Running into the fast walker from the side takes the life from 3 to 2 and leaves the
		// monster alive.
		assertTrue(game.hold(page().findActor("leftui/you"), () -> "2".equals(text("life")), 4));
		assertFalse(fast.isDeath());
	}

	@Test
	public void theRollingStoneWarnsAndTheTrampolineThrowsTheRoleOnToThePlatform() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		// Stands for walking up to the rolling stone.
		put(role, 158, 2);
		// The warning actor must show within 2 s of the role nearing the stone.
		assertTrue(game.runUntil(() -> page().findActor("rightui/afntgame").isVisible(), 2));
		// Stands for walking on to the trampoline.
		put(role, 171.2f, 3);
		// 7.25 * 64 = 464 px; the role must end above that with no vertical speed, that is,
		// resting on the platform.
		assertTrue(game.runUntil(() -> role.getY() > 7.25f * 64 && role.getBody().getLinearVelocity().y == 0, 4));
	}

	@Test
	public void fallingIntoAPitRespawnsAtTheSavePointWithTheDropDialog() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		// Stands for reaching the save point before the fourth pit.
		put(role, 143, 2);
		// Holds right into the pit until the drop dialog opens, within 5 s.
		assertTrue(game.hold(page().findActor("leftui/you"), () -> GameStart.dialog() instanceof GameInDropDialog, 5));
		assertEquals("01-01", text("56"));
		assertEquals("2", text("ming"));
		// The respawn lands within 64 px of 144 * 64 = 9216 px, and the map stays paused while the
		// dialog shows.
		assertEquals(144 * 64, role.getX(), 64);
		assertTrue(page().getTmxWidget().isPause());
		// The dialog closes by itself within 2.5 s and the life counter keeps the reduced value of
		// 2.
		assertTrue(game.runUntil(() -> GameStart.dialog() == null, 2.5f));
		assertEquals("2", text("life"));
	}

	@Test
	public void theClockCountsDownToZeroWithoutFailingYet() {
		GameStart game = start("1_1");
		RoleWidget role = role();
		// A few seconds have already run since 05:00, so the display reads 04:5x.
		assertTrue(text("time").startsWith("04:5"));
		// Stands for 298 seconds of play.
		role.setGameTime(1.5f);
		// 1.5 s shows as 00:01, so the fraction is dropped from the display.
		assertEquals("00:01", text("time"));
		assertTrue(game.runUntil(() -> "00:00".equals(text("time")), 2));
		// Reaching zero opens no dialog.
		assertNull(GameStart.dialog());
	}

	@Test
	public void theHintOpensAtItsSpotClosesOnATapAndReturnsOnlyAfterLeaving() {
		// With true the hint still opens at its spot, this time without image195.
		GameStart game = play("1_1", true);
		assertTrue(game.runUntil(() -> GameStart.dialog() instanceof GameGuideDialog, 5));
		assertNull(GameStart.dialog().findActor("image195"));
		// A tap on the root closes the hint, and it does not come back within a second.
		game.tap("/");
		game.run(1);
		assertNull(GameStart.dialog());
		// Moving away keeps it shut; coming back with the left button must reopen it within 3 s.
		game.hold("leftui/you", 0.8f);
		assertNull(GameStart.dialog());
		assertTrue(game.hold(page().findActor("leftui/zuo"), () -> GameStart.dialog() instanceof GameGuideDialog, 3));
	}
}
