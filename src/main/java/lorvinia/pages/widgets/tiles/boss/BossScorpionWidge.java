/*
 * Drives a scorpion boss through a repeating cycle of Spine animations. startBossLogic plays the
 * intro and starts a life countdown, then move() hops toward the player and arms a timer that
 * calls spellTeleport. Teleporting chains into summonScorpion, whose closing fall ends in
 * summonMonster or summonItem and then move() again. Spawn and teleport targets are the rectangles
 * setBossArea collects from the map layers. Most steps are callbacks of the playOnce override,
 * which fires each completion at most once and stops calling listeners after playDeath sets
 * animationLock.
 */
package lorvinia.pages.widgets.tiles.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Event;

import psd.lg0311.actions.TimerAction;
import psd.lg0311.utils.GdxUtils;

import lorvinia.actions.ColorHitAction;
import lorvinia.configs.GameConfig;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.listeners.OnMonsterBulletListener;
import lorvinia.pages.listeners.OnMonsterListener;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.MonsterBulletWidget;
import lorvinia.pages.widgets.tiles.MonsterWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

/**
 * 蝎子BOSS
 */
public class BossScorpionWidge extends BossWidget implements MovableWidget, OnMonsterBulletListener, OnMonsterListener {

    /**
     * Two flash tints for playColor; libGDX reads the int as RGBA8888, so both share one RGB and
     * differ only in alpha (0x33 versus 0x77).
     */
    private static Color  color1 = new Color(0xb1177e33);
    private static Color  color2 = new Color(0xb1177e77);

    /**
     * Volley size bounds for summonScorpion, taken from GameConfig.Boss4.
     */
    private int           scorpionMaxCount;
    private int           scorpionMinCount;
    /**
     * Bounds of the random TimerAction interval that move() arms before each teleport.
     */
    private float         scorpionMaxDuration;
    private float         scorpionMinDuration;
    private float         scorpionMaxSpeed;
    private float         scorpionMinSpeed;

    /**
     * summonMonster draws between min and max monsters per call and stops adding once monsters
     * holds summonMonsterLimit entries.
     */
    private int           summonMonsterMaxCount;
    private int           summonMonsterMinCount;
    private int           summonMonsterLimit;

    private float         scorpionMoveLength;

    /**
     * Scorpion spawn rectangles, each tagged with the side it shoots out from; filled by
     * setBossArea.
     */
    Array<ScorpionPosition> scorpionPositions;

    /**
     * Spawn rectangles for summoned monsters, from objects carrying the 召唤 key.
     */
    Array<Rectangle>        monsterPositions;

    Array<Rectangle>        itemPositions;

    /**
     * Scratch pool shared by summonScorpion and summonMonster: refilled from the right source
     * before each volley and drawn without replacement, so no two spawns of one volley share a
     * rectangle. summonMonster refills it only from the action that runs 2 s after the last
     * scorpion spawn, so pending spawns never see monster rectangles.
     */
    Array<Rectangle>        randoms;

    /**
     * Live monsters from summonMonster; onDeath removes each as it dies, keeping the limit check
     * current, and playDeath kills all that remain.
     */
    Array<MonsterWidget>    monsters;
    /**
     * Teleport targets, from objects carrying the BOS位置 key.
     */
    Array<Rectangle>        bossPositions;

    /**
     * Set by the life timer on each tick and consumed by updateLife(), which reports true once per
     * set.
     */
    boolean updateLife;

    //=============================================================================================

    boolean isPlayDeath;

    //=============================================================================================

    public BossScorpionWidge(TiledMapTile tile) {
        super(tile);

        scorpionPositions = new Array<ScorpionPosition>();
        monsterPositions = new Array<Rectangle>();
        itemPositions = new Array<Rectangle>();
        randoms = new Array<Rectangle>();
        monsters = new Array<MonsterWidget>();
        bossPositions = new Array<Rectangle>();
    }

    @Override
    protected void onInitAttrMap(TileAttrMap attrMap, TiledMapTile mapTile, MapData mapData) {
        // Life and activation range come from the tile's boss蝎子 attributes with defaults 10 and
        // 400; the item and summon numbers are fixed here.
        TileAttr attr = attrMap.getAttr("boss蝎子");
        lifeSource = attr.get("参数.生命", Integer.class, 10);
        listeningArea = attr.get("参数.激活范围", Float.class, 400f);

        itemPercent = 0.8f;
        itemMinCount = 1;
        itemMaxCount = 2;

        scorpionMinCount = GameConfig.Boss4.最小子弹数量;
        scorpionMaxCount = GameConfig.Boss4.最大子弹数量;
        scorpionMinDuration = GameConfig.Boss4.最小攻击间隔;
        scorpionMaxDuration = GameConfig.Boss4.最大攻击间隔;
        scorpionMinSpeed = attr.get("蝎子参数.最小速度", Float.class, 0f);
        scorpionMaxSpeed = attr.get("蝎子参数.最大速度", Float.class, 0f);
        scorpionMoveLength = attr.get("蝎子参数.移动距离", Float.class, 0f);

        summonMonsterMinCount = 2;
        summonMonsterMaxCount = 4;
        summonMonsterLimit = 10;

        // life starts full; only the countdown timer in startBossLogic lowers it.
        life = lifeSource;

        // Initial force points left, matching the left facing set in onInitTileSkin; move() later
        // recomputes it toward the player.
        force = new Vector2(-GameConfig.Boss4.移动速度, 0f);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap attrMap, TiledMapTile mapTile, MapData mapInfo) {
        super.onInitTileSkin(attrMap, mapTile, mapInfo);
        ((SpineTileSkin) getSkin()).play("daiji");

        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        // Dynamic polygon body built from the tile's collision shape.
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1f, 0.1f);
        // Box2D bullet mode sweeps the body for collisions each step instead of testing only its
        // end positions, which keeps fast moves from passing through thin bodies.
        body.setBullet(true);
        body.setGravityScale(GameConfig.Boss4.重力拉伸);
        return body;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Hits never cost life here: while protecting it returns false, otherwise it just reports
     * isDeath, which turns true only after the life countdown reaches zero.
     */
    @Override
    public boolean injury(TileWidget object, boolean death) {
        if (protecting) {
            return false;
        }

        return isDeath;
    }

    /** 传送 */
    private final void spellTeleport() {
        // Disappear, reposition, appear, float and summonScorpion run through nested playOnce
        // callbacks; each stage rechecks isDeath because death can come between animations.
        // protecting stays true and X movement stays locked throughout.
        if (isActive && !isDeath) {
            protecting = true;
            moveLockX = true;

            playOnce("xiaoshi", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tile) {

                    if (!isDeath) {
                        // A random BOS位置 rectangle's corner, in map pixels, converted in place to
                        // Box2D metres before moving the body with angle 0.
                        Rectangle rt = bossPositions.random();
                        Vector2 v = new Vector2(rt.x, rt.y);
                        Box2dWorld.pix2metre(v);
                        body.setTransform(v, 0f);

                        playOnce("chuxian", new OnPlayOnceListener() {
                            @Override
                            public void onComplete(TileWidget tile) {
                                if (!isDeath) {
                                    playOnce("fukong", new OnPlayOnceListener() {
                                        @Override
                                        public void onComplete(TileWidget tile) {
                                            if (!isDeath) {
                                                summonScorpion();
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /** 召唤道具 */
    private final void summonItem() {
        // With itemPercent 0.8, a draw of 0.8 or below, about 80% of calls, drops 1 or 2 items.
        if (MathUtils.random(0f, 1f) <= itemPercent) {
            Array<ItemWidget> items = randomItem(MathUtils.random(itemMinCount, itemMaxCount));
            for (ItemWidget itemWidget : items) {
                // Items start at the boss's horizontal centre and bottom edge and pop upward with
                // a random sideways speed between -0.5 and 0.5.
                itemWidget.setPosition(getX(Align.center), getY());
                itemWidget.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1f);
                summoningItems.add(itemWidget);
            }
        }
    }

    private final void playColor() {
        // Removing the old ColorHitAction first keeps only one flasher running when casts overlap.
        removeAction(ColorHitAction.class);
        addAction(new ColorHitAction(0.05f, new Runnable() {

            // Counter per flasher: runs 0, 2, 4 send color1 and runs 1, 3, 5 send color2, so the
            // tint alternates.
            int i = 0;

            @Override
            public void run() {
                if (i % 2 == 0) {
                    onBossListener.onColor(color1);
                } else {
                    onBossListener.onColor(color2);
                }
                i++;
            }
        }));
    }

    /** 召唤蝎子 */
    private final void summonScorpion() {
        SoundUtil.playSound("sounds/bosxiezi");

        playColor();

        // The boss stays protected through the whole volley until the xialuo animation completes.
        protecting = true;
        play("shifa");

        // Copy of the scorpion rectangles; each spawn removes the one it used.
        randoms.clear();
        randoms.addAll(scorpionPositions);

        // Spawns are staggered: each waits its own 0.5 to 1 s draw plus the sum of earlier draws.
        // With draws 0.6 and 0.8, spawns fire at 0.6 s and 1.4 s, and delay ends at 1.4 s.
        float delay = 0f;
        // The bound is drawn again on every pass; with min and max both 18 it stays 18. It is cut
        // to the number of "蝎出" rectangles, since each spawn takes one out of randoms.
        for (int i = 0; i < Math.min(MathUtils.random(scorpionMinCount, scorpionMaxCount), scorpionPositions.size); i++) {
            float duration = MathUtils.random(0.5f, 1f);
            addAction(Actions.delay(duration + delay, new Action() {

                // Own vector for the spawn velocity, shadowing the boss's force so the boss's
                // movement direction is left untouched.
                Vector2 force = new Vector2();

                @Override
                public boolean act(float delta) {
                    // Picked when the delayed action fires, not when it was scheduled; removing it
                    // keeps later spawns of this volley off the same rectangle.
                    ScorpionPosition rt = (ScorpionPosition) randoms.random();
                    randoms.removeValue(rt, false);

                    MonsterWidget monster;

                    // Vertical spawns use tile 1000 and horizontal ones tile 1001; below, the
                    // texture is flipped for bottom and right so the same art points down or
                    // right, while top and left keep it unflipped.
                    if (rt.direction == Direction.top || rt.direction == Direction.bottom) {
                        monster = createGhostWidget("1000");
                    } else {
                        monster = createGhostWidget("1001");
                    }

                    monster.setPosition(rt.x, rt.y);
                    monster.setGhostTime(3f);

                    TextureTileSkin skin = (TextureTileSkin) monster.getSkin();

                    // Velocity has magnitude 棺材速度 along the lane's direction; for example left
                    // gives (-棺材速度, 0).
                    if (rt.direction  == Direction.top) {
                        force.set(0f, GameConfig.Boss4.棺材速度);
                    } else if (rt.direction  == Direction.bottom) {
                        force.set(0f, -GameConfig.Boss4.棺材速度);
                        skin.setFlip(false, true);
                    } else if (rt.direction  == Direction.left) {
                        force.set(-GameConfig.Boss4.棺材速度, 0f);
                    } else if (rt.direction  == Direction.right) {
                        force.set(GameConfig.Boss4.棺材速度, 0f);
                        skin.setFlip(true, false);
                    }

                    monster.getBody().setLinearVelocity(force);
                    summoningMonsters.add(monster);
                    // Returning true ends this action after its single run.
                    return true;
                }
            }));
            delay+=duration;
        }

        // Fires 2 s after the last spawn; if the boss died meanwhile it does nothing and the cycle
        // stops.
        addAction(Actions.delay(delay + 2f, new Action() {
            @Override
            public boolean act(float delta) {
                if (!isDeath) {
                    // The flasher is removed first so it cannot send another tint after
                    // onColor(null).
                    removeAction(ColorHitAction.class);
                    onBossListener.onColor(null);

                    playOnce("xialuo", new OnPlayOnceListener() {
                        @Override
                        public void onComplete(TileWidget tile) {
                            // Vulnerable again only once the fall animation completes.
                            protecting = false;

                            // A draw above 0.3, about 70% of calls, summons monsters, otherwise
                            // items; either way move() restarts the cycle.
                            if (MathUtils.random(0f, 1f) > 0.3f) {
                                summonMonster();
                            } else {
                                summonItem();
                            }

                            move();
                        }
                    });
                }
                return true;
            }
        }));
    }

    /** 召唤怪物 */
    private final void summonMonster() {

        if (!isDeath) {
            SoundUtil.playSound("sounds/bosxiezi");
            // Second sound one second after the first.
            addAction(Actions.delay(1f, new Action() {
                @Override
                public boolean act(float delta) {
                    SoundUtil.playSound("sounds/xieziyi");
                    return true;
                }
            }));

            // Each monster is tile 70 or 64, picked independently per spawn.
            Array<String> ids = new Array<String>();
            ids.add("70");
            ids.add("64");

            randoms.clear();
            randoms.addAll(monsterPositions);

            // The upper bound is drawn again on every loop test, so the number of passes is not a
            // single draw between 2 and 4.
            for (int i = 0; i < MathUtils.random(summonMonsterMinCount, summonMonsterMaxCount); i++) {
                // The limit is checked before each add, so with a limit of 10 the list reaches at
                // most 10. Summons also stop once the spawn rectangles run out.
                if (monsters.size < summonMonsterLimit && randoms.size > 0) {
                    Rectangle rt = randoms.random();
                    randoms.removeValue(rt, false);

                    MonsterWidget monster = createMonsterWidget(ids.random());
                    monster.setPosition(rt.x, rt.y);
                    // Registering this boss makes onDeath remove the monster from monsters when it
                    // dies.
                    monster.setMonsterListener(this);
                    summoningMonsters.add(monster);
                    monsters.add(monster);
                }
            }
        }
    }

    @Override
    public void checkJumping(Object that, Contact contact) {
        // && binds tighter than ||, so a contact with an object whose class is exactly TileWidget
        // counts only while active, while MapObject or Rectangle contacts always reach jump(),
        // which checks activity and the X lock itself.
        if (isActive && that.getClass().equals(TileWidget.class) || that instanceof MapObject || that instanceof Rectangle) {
            GdxUtils.print("another : " + that);
            jump();
        }
    }

    @Override
    public void playDeath() {
        // isPlayDeath makes the body run once even on repeated calls.
        if (!isPlayDeath) {
            isPlayDeath = true;

            removeAction(ColorHitAction.class);

            SoundUtil.playSound("sounds/bosxiezi");
            playOnce("siwang", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tile) {
                    //不做事
                }
            });

            // Summoned monsters die with the boss.
            for (MonsterWidget monster : monsters) {
                monster.forceDeath();
            }

            // Set after siwang starts so that animation still plays; later playOnce calls return 0
            // and never call their listeners.
            animationLock = true;

            // Clears anything still queued in summoningMonsters.
            summoningMonsters.clear();
        }
    }

    @Override
    protected void updateFacing(float forceX) {

        // Turns only when the sign of forceX opposes the current face; a forceX of 0 keeps the
        // face, and there is no turning while invincible or before activation.
        if (!invincible && isActive) {
            if (forceX < 0f && getFace() == Direction.right) {
                face(Direction.left);
            } else if (forceX > 0f && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    /**
     * Player cached by checkListener once it wakes the boss; move() aims at it.
     */
    RoleWidget roleWidget;

    @Override
    public boolean checkListener(RoleWidget roleWidget) {
        boolean awake = super.checkListener(roleWidget);

        if (awake) {
            this.roleWidget = roleWidget;
        }

        return awake;
    }

    @Override
    protected final void startBossLogic() {
        // Locked and protected through the intro kaishi and the turn zhuanshen; onStart fires
        // between the two.
        moveLockX = true;
        protecting = true;
        playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tile) {
                onBossListener.onStart();
                playOnce("zhuanshen", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tile) {
                        isActive = true;
                        protecting = false;
                        move();

                        // Life countdown: each tick lowers life by one and marks updateLife, and
                        // at 0 or below isDeath is set. With the default life 10, isDeath is set
                        // on the tenth tick.
                        addAction(new TimerAction(1) {
                            @Override
                            protected boolean onTimer() {
                                life--;
                                if (life <= 0) {
                                    isDeath = true;
                                }
                                updateLife = true;
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }

    public void move() {
        if (!isDeath) {
            playOnce("daiji", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tile) {

                    // After one idle run, force aims at the player's x (equal x goes right), X
                    // unlocks, gongji loops and the boss hops; then any earlier TimerAction is
                    // removed and the teleport timer is armed with a fresh random interval.
                    if (!isDeath) {
                        if (roleWidget != null) {
                            if (roleWidget.getX() < getX()) {
                                force.set(-GameConfig.Boss4.移动速度, 0);
                            } else {
                                force.set(GameConfig.Boss4.移动速度, 0);
                            }
                        }

                        moveLockX = false;
                        play("gongji");

                        jump();

                        removeAction(TimerAction.class);
                        addAction(new TimerAction(MathUtils.random(scorpionMinDuration, scorpionMaxDuration)) {
                            @Override
                            protected boolean onTimer() {
                                spellTeleport();
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }

    /** 跳跃 */
    private final void jump() {
        // Hops only while active, unlocked, alive and in the gongji loop; horizontal speed is kept
        // and vertical speed is replaced by 跳跃高度.
        if (isActive && !moveLockX) {
            if (!isDeath) {
                if (((SpineTileSkin)getSkin()).isPlaying("gongji")) {
                    Vector2 v = body.getLinearVelocity();
                    body.setLinearVelocity(v.x, GameConfig.Boss4.跳跃高度);
                }
            }
        }
    }

    /**
     * Set by playDeath; while true, playOnce skips animations and callbacks.
     */
    boolean animationLock;

    @Override
    public boolean play(String name) {
        return super.play(name);
    }

    @Override
    public float playOnce(String name, final OnPlayOnceListener listener) {
        float duration;

        // After death locks animations, nothing plays and duration 0 is returned.
        if (animationLock) {
            duration = 0f;
        } else {
            // The wrapper forwards events and makes completion fire once: whichever comes first,
            // the skin's completion or the delayed action below, sets isComplete and the other is
            // ignored.
            duration = super.playOnce(name, new OnPlayOnceListener() {

                @Override
                public void onEvent(TileWidget tile, Event event) {
                    listener.onEvent(tile, event);
                }

                @Override
                public void onComplete(TileWidget tile) {
                    if (!listener.isComplete()) {
                        listener.setComplete(true);
                        listener.onComplete(tile);
                    }
                }
            });

            // Completes the listener after duration seconds even if the skin has not reported it;
            // this path passes null as the tile.
            addAction(Actions.delay(duration, new Action() {
                @Override
                public boolean act(float delta) {
                    if (!listener.isComplete()) {
                        listener.setComplete(true);
                        listener.onComplete(null);
                    }
                    return true;
                }
            }));
        }
        return duration;
    }

    //=============================================================================================

    @Override
    public float getForceX(float delta) {
        return 0;
    }

    @Override
    public float getForceY(float delta) {
        return 0;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    /**
     * Drift sand and routing are ignored by this boss.
     */
    @Override
    public void setInDriftSand(SandDriftWidget driftWidget, boolean inDriftSand) {

    }

    @Override
    public void setRouting(Polyline polyline, MapObject routingObject, MapData mapData) {

    }

    @Override
    public boolean isDeath() {
        return isDeath;
    }

    /**
     * Returns true for any view bounds.
     */
    @Override
    public boolean doAction(Rectangle viewBounds) {
        return true;
    }

    //=============================================================================================

    @Override
    public void setBossArea(Array<MapObjects> layers) {
        // Each rectangle object in every layer is sorted by its first matching key in the order
        // 蝎出, 召唤, 道出, BOS位置, so an object with several keys counts once. For 蝎出, a value starting
        // with 上, 下, 左 or 右 gives top, bottom, left or right; other values are dropped.
        for (MapObjects layer : layers) {
            for (int i = 0; i < layer.getCount(); i++) {
                MapObject mo = layer.get(i);
                if (mo instanceof RectangleMapObject) {
                    Rectangle rt = ((RectangleMapObject) mo).getRectangle();
                    if (mo.getProperties().containsKey("蝎出")) {
                        String name = mo.getProperties().get("蝎出", String.class);
                        if (name != null) {
                            if (name.startsWith("上")) {
                                scorpionPositions.add(new ScorpionPosition(rt, Direction.top));
                            } else if (name.startsWith("下")) {
                                scorpionPositions.add(new ScorpionPosition(rt, Direction.bottom));
                            } else if (name.startsWith("左")) {
                                scorpionPositions.add(new ScorpionPosition(rt, Direction.left));
                            } else if (name.startsWith("右")) {
                                scorpionPositions.add(new ScorpionPosition(rt, Direction.right));
                            }
                        }
                    } else if (mo.getProperties().containsKey("召唤")) {
                        monsterPositions.add(rt);
                    } else if (mo.getProperties().containsKey("道出")) {
                        itemPositions.add(rt);
                    } else if (mo.getProperties().containsKey("BOS位置")) {
                        bossPositions.add(rt);
                    }
                }
            }
        }
    }

    /**
     * Spawn rectangle copied from the map plus the lane direction that picks tile, velocity and
     * flip in summonScorpion.
     */
    private class ScorpionPosition extends Rectangle {
        Direction direction;

        public ScorpionPosition(Rectangle rt, Direction direction) {
            set(rt);
            this.direction = direction;
        }
    }

    /**
     * Builds a monster by id from the tile config with the ghost flag set before attributes are
     * applied; createMonsterWidget differs only in leaving that flag off.
     */
    private final MonsterWidget createGhostWidget(String id) {

        MapTiledConfig mapTiledConfig = MapTiledConfig.getInstance();
        TiledMapTile mapTile = mapTiledConfig.getMapTile(id);
        TileAttrMap attrMap = mapTiledConfig.getAttrMap(id);

        MonsterWidget monster = new MonsterWidget(mapTile);
        monster.setGhost(true);
        monster.initMapAttrs(attrMap, mapTile, MapData.getInstance());
        monster.setActionAlways(true);

        return monster;
    }

    private final MonsterWidget createMonsterWidget(String id) {

        MapTiledConfig mapTiledConfig = MapTiledConfig.getInstance();
        TiledMapTile mapTile = mapTiledConfig.getMapTile(id);
        TileAttrMap attrMap = mapTiledConfig.getAttrMap(id);

        MonsterWidget monster = new MonsterWidget(mapTile);
        monster.initMapAttrs(attrMap, mapTile, MapData.getInstance());
        monster.setActionAlways(true);

        return monster;
    }

    @Override
    public boolean onDisappear(MonsterBulletWidget bulletWidget) {
        isPlayShake = true;
        return false;
    }

    @Override
    public void onDeath(MonsterWidget monsterWidget) {
        // Keeps monsters to living ones, so summonMonster's limit counts only those.
        monsters.removeValue(monsterWidget, false);
    }

    @Override
    public boolean updateLife() {
        // Consume-once read: returns true once after each countdown tick marks it, and false until
        // the next mark.
        boolean result = false;
        if (updateLife) {
            updateLife = false;
            result = true;
        }
        return result;
    }
}
