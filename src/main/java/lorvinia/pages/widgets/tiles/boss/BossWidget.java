/*
 * Base of the bosses, built on MonsterWidget. A subclass starts its own logic through
 * startBossLogic and fills the five summon queues. Other code drains each queue through a has/get
 * pair, first in first out. Shakes and life changes are exposed as flags that report once and then
 * reset. Hooks such as doVictory, isShowArrow and setBossArea do nothing here, for subclasses to
 * override. randomItem and createObstacle build widgets from the shared MapTiledConfig and MapData
 * singletons.
 */
package lorvinia.pages.widgets.tiles.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import lorvinia.configs.GameConfig;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.MonsterBulletWidget;
import lorvinia.pages.widgets.tiles.MonsterWidget;
import lorvinia.pages.widgets.tiles.ObstacleWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;

/**
 * Base of the bosses. What a boss summons is queued here and taken by the logic layer one per
 * frame.
 */
public abstract class BossWidget extends MonsterWidget {

    /**
     * Events from a boss to whoever is set through setOnBossListener.
     */
    public interface OnBossListener {
        void onStart();

        /**
         * Tints the logic layer; null clears it.
         */
        void onColor(Color color);
    }

    /**
     * Stays null until setOnBossListener is called.
     */
    protected OnBossListener onBossListener;

    /**
     * Item drop chance (compared with a value in [0, 1)) and the inclusive range of the item
     * count.
     */
    protected float itemPercent;
    protected int itemMinCount, itemMaxCount;

    /**
     * Set by subclasses when the boss wakes or its fight begins; this class never writes it.
     */
    protected boolean isActive;
    protected boolean isPlayShake;

    /**
     * Every get removes index 0, so widgets come out in the order they were queued.
     */
    protected Array<ItemWidget> summoningItems = new Array<ItemWidget>();
    protected Array<MonsterWidget> summoningMonsters = new Array<MonsterWidget>();
    protected Array<ObstacleWidget> summoningObstacles = new Array<ObstacleWidget>();
    protected Array<MonsterBulletWidget> summoningBullets = new Array<MonsterBulletWidget>();
    protected Array<MovableWidget> summoningEffects = new Array<MovableWidget>();

    /**
     * Starting at -1 makes the first updateLife call report true for any real life value.
     */
    private int reportedLife = -1;

    public BossWidget(TiledMapTile tile) {
        super(tile);
    }

    protected abstract void startBossLogic();

    /**
     * Set only once, so startBossLogic runs only once even though checkListener keeps being
     * called.
     */
    private boolean awake;

    /**
     * The boss wakes, once, when the role comes within its listening area; true from then on. The
     * boss sets isActive itself when its intro ends.
     */
    @Override
    public boolean checkListener(RoleWidget roleWidget) {
        // Distance between the bottom-left corners of the boss and the role, compared with
        // listeningArea.
        if (!awake && tv2.set(getX(), getY()).sub(roleWidget.getX(), roleWidget.getY()).len() <= listeningArea) {
            awake = true;
            startBossLogic();
        }
        return awake;
    }

    public void setOnBossListener(OnBossListener onBossListener) {
        this.onBossListener = onBossListener;
    }

    public void doVictory() {
    }

    /**
     * Reports a requested shake once.
     */
    public boolean isPlayShake() {
        // Read and clear: two calls after one request give true and then false.
        boolean shake = isPlayShake;
        isPlayShake = false;
        return shake;
    }

    public boolean isShowArrow() {
        return false;
    }

    public void setBossArea(Array<MapObjects> mapObjectsArray) {
    }

    /**
     * True once after each change of life.
     */
    public boolean updateLife() {
        // With life at 10, the first call gives true and the next false; after a hit brings it to
        // 9, the next call gives true again.
        if (life != reportedLife) {
            reportedLife = life;
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSummonBullet() {
        // Combines this queue with the bullets MonsterWidget summons itself.
        return summoningBullets.size > 0 || super.hasSummonBullet();
    }

    /**
     * Queued bullets first, one per call; the flag raised with them drops when the queue is empty.
     */
    @Override
    public MonsterBulletWidget getSummonBullet() {
        if (summoningBullets.size > 0) {
            MonsterBulletWidget bullet = summoningBullets.removeIndex(0);
            if (summoningBullets.size == 0) {
                // Clears the inherited flag once the queue drains, so it no longer reports
                // bullets.
                hasSummonBullet = false;
            }
            return bullet;
        }
        return super.getSummonBullet();
    }

    public boolean hasSummonObstacle() {
        return summoningObstacles.size > 0;
    }

    public ObstacleWidget getSummonObstacle() {
        // Returns null when the queue is empty; the other getters do the same.
        return summoningObstacles.size > 0 ? summoningObstacles.removeIndex(0) : null;
    }

    public boolean hasSummonMonster() {
        return summoningMonsters.size > 0;
    }

    public MonsterWidget getSummonMonster() {
        return summoningMonsters.size > 0 ? summoningMonsters.removeIndex(0) : null;
    }

    public boolean hasSummonItem() {
        return summoningItems.size > 0;
    }

    public ItemWidget getSummonItem() {
        return summoningItems.size > 0 ? summoningItems.removeIndex(0) : null;
    }

    public boolean hasSummoningEffects() {
        return summoningEffects.size > 0;
    }

    public MovableWidget getSummoningEffects() {
        return summoningEffects.size > 0 ? summoningEffects.removeIndex(0) : null;
    }

    /**
     * count items drawn from GameConfig.BOSS_RANDOM_ITEMS.
     */
    protected Array<ItemWidget> randomItem(int count) {
        MapTiledConfig config = MapTiledConfig.getInstance();
        Array<ItemWidget> items = new Array<ItemWidget>(count);
        for (int i = 0; i < count; i++) {
            // MathUtils.random(n) includes n, so length - 1 keeps the index in range. Repeats can
            // occur, and a count of 0 returns an empty array.
            String id = GameConfig.BOSS_RANDOM_ITEMS[MathUtils.random(GameConfig.BOSS_RANDOM_ITEMS.length - 1)];
            TiledMapTile mapTile = config.getMapTile(id);
            ItemWidget item = new ItemWidget(mapTile);
            item.initMapAttrs(config.getAttrMap(id), mapTile, MapData.getInstance());
            item.setActionAlways(true);
            items.add(item);
        }
        return items;
    }

    protected ObstacleWidget createObstacle(String id) {
        MapTiledConfig config = MapTiledConfig.getInstance();
        TiledMapTile mapTile = config.getMapTile(id);
        ObstacleWidget obstacle = new ObstacleWidget(mapTile);
        obstacle.initMapAttrs(config.getAttrMap(id), mapTile, MapData.getInstance());
        // The caller positions the obstacle and queues it.
        obstacle.setActionAlways(true);
        return obstacle;
    }
}
