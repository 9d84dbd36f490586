/*
 * Drives a boss that, once startBossLogic has played its intro animations and set isActive,
 * repeats three spells in a fixed rotation after random waits: a timed back-and-forth charge, a
 * volley of falling bullets and a wave of summoned monsters, each followed by a chance of items.
 * setBossArea sorts the map's rectangles into bullet, monster and item pools. Each spell draws
 * rectangles from the shared randoms scratch array without reusing one. Injuries lower life and,
 * past a randomly drawn hit count, set isWilding, which changes the next charge or volley. Every
 * step continues from a playOnce completion, so the animationLock set by playDeath ends the cycle.
 */
package lorvinia.pages.widgets.tiles.boss;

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
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Event;

import psd.lg0311.actions.TimerAction;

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
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

/** Boss-机械 */
public class BossMachineWidge extends BossWidget implements MovableWidget, OnMonsterBulletListener, OnMonsterListener {
    //施法最小时长
    private float spellMinDuration;
    //施法最大时长
    private float spellMaxDuration;
    //往返最小次数
    private int minMoveCount;
    //往返最大次数
    private int maxMoveCount;
    //受伤次数达到该范围内的随机值时进入狂暴,最小次数
    private int summonBulletActiveMinCount;
    //受伤次数达到该范围内的随机值时进入狂暴,最大次数
    private int summonBulletActiveMaxCount;
    //召唤怪物上限
    private int summonMonsterLimit;
    //召唤炮弹数量,最小值
    private int summonBulletMinCount;
    //召唤炮弹数量,最大值
    private int summonBulletMaxCount;
    //子弹射出速度
    private float bulletSpeed;

    //施法次数-顺序:攻击,炮弹,怪
    int action;
    float oldSpeed;
    /**
     * Hits since the last wild trigger; injury resets it to 0 each time the drawn threshold is
     * reached.
     */
    int injuryCount;
    /**
     * Set by injury and read by attack and summonBullets to pick faster or different animations;
     * cleared when either of them completes.
     */
    boolean isWilding;//狂暴
    /**
     * Set by playDeath; while true, playOnce plays nothing and calls no listener.
     */
    boolean animationLock;//动画锁

    /**
     * Filled by setBossArea; each rectangle's x and y become a spawn position.
     */
    Array<Rectangle> bulletPositions = new Array<>();
    Array<Rectangle> monsterPositions = new Array<>();
    Array<Rectangle> itemPositions = new Array<>();
    /**
     * Scratch pool shared by summonBullets, summonMonster and summonItem; each refills it from its
     * own list before drawing.
     */
    Array<Rectangle> randoms = new Array<>();
    /**
     * Monsters summoned and not yet reported dead through onDeath; its size is checked against
     * summonMonsterLimit.
     */
    Array<MonsterWidget> livingMonsters = new Array<>();
    boolean isPlayDeath;

    public BossMachineWidge(TiledMapTile tiledMapTile) {
        super(tiledMapTile);
    }

    /**
     * Reads the boss's tuning from the "boss机械" attribute group, while charge counts and spell
     * waits come from fixed values and GameConfig constants.
     */
    @Override
    protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapData) {
        TileAttr attr = tileAttrMap.getAttr("boss机械");
        lifeSource = attr.get("参数.生命", Integer.class, 10);
        listeningArea = attr.get("参数.激活范围", Float.class, 400f);
        speed = attr.get("参数.速度", Float.class, 0f);
        itemPercent = attr.get("道具参数.出现概率", Float.class, 0f);
        itemMinCount = attr.get("道具参数.最小数量", Integer.class, 1);
        itemMaxCount = attr.get("道具参数.最大数量", Integer.class, 2);
        spellMinDuration = GameConfig.Boss3.最小攻击间隔;
        spellMaxDuration = GameConfig.Boss3.最大攻击间隔;
        minMoveCount = 1;
        maxMoveCount = 3;
        summonBulletActiveMinCount = attr.get("施法参数.激活炮弹最小次数", Integer.class, 1);
        summonBulletActiveMaxCount = attr.get("施法参数.激活炮弹最大次数", Integer.class, 2);
        summonMonsterLimit = attr.get("召唤怪物参数.怪物上限", Integer.class, 9);
        summonBulletMinCount = attr.get("召唤炮弹参数.最小数量", Integer.class, 1);
        summonBulletMaxCount = attr.get("召唤炮弹参数.最大数量", Integer.class, 1);
        bulletSpeed = attr.get("召唤炮弹参数.炮弹速度", Float.class, 5f);
        reverseCount = 5;
        spike = true;
        life = lifeSource;
        // The starting force points left with magnitude speed, matching the left face set in
        // onInitTileSkin.
        force = new Vector2(-speed, 0);
        // Horizontal movement stays locked until moving() clears it after its first animation.
        moveLockX = true;
        oldSpeed = -speed;
    }

    /**
     * The skin must be a SpineTileSkin, or the cast fails.
     */
    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
        SpineTileSkin tileSkin = (SpineTileSkin) this.getSkin();
        tileSkin.play("daiji");
        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1f, 0.1f);
        // Box2D's continuous collision detection keeps the charging body from passing through thin
        // fixtures in one step.
        body.setBullet(true);
        return body;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void checkJumping(Object target, Contact contact) {

    }

    /**
     * 开始随机施法
     */
    private final void moving() {
        // Waits for one "daiji" pass before unlocking movement and scheduling the next spell, so
        // spells are separated by that animation plus the random wait.
        this.playOnce("daiji", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                play("daiji");
                moveLockX = false;
                // Drops any pending TimerAction first so two spell timers do not stack.
                removeAction(TimerAction.class);
                addAction(new TimerAction(MathUtils.random(spellMinDuration, spellMaxDuration)) {
                    @Override
                    protected boolean onTimer() {
                        // The counter picks the spell by remainder: 0 charge, 1 bullets, 2
                        // monsters. For example action 4 gives 4 % 3 = 1, which summons bullets.
                        if (action % 3 == 0) {
                            attack();
                        } else if (action % 3 == 1) {
                            summonBullets();
                        } else {
                            summonMonster();
                        }
                        // Advanced after the spell starts, so the next timer picks the following
                        // spell in the rotation.
                        action++;
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 来回冲撞攻击
     */
    private final void attack() {
        // Holds position while the opening "win" animation plays; the charge moves only once its
        // completion releases the lock.
        moveLockX = true;

        SoundUtil.playSound("sounds/jiqi");
        playOnce("win", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                moveLockX = false;

                // A wild charge uses the wild speed constant and "gongji4"; forceScale goes back
                // to 1 in the closing step.
                if (isWilding) {
                    forceScale = GameConfig.Boss3.狂暴移动移动速度;
                    play("gongji4");
                } else {
                    forceScale = GameConfig.Boss3.普通攻击移动速度;
                    play("gongji2");
                }
                //来回
                SequenceAction action = new SequenceAction();

                float delay = 0;
                // The number of reversals is a single draw from minMoveCount..maxMoveCount.
                int moveCount = MathUtils.random(minMoveCount, maxMoveCount);
                for (int i = 0; i < moveCount; i++) {
                    // MathUtils.random with two ints includes both ends, so there are 1 to 3
                    // reversals, each leg lasting 1 to 2 seconds.
                    float run = MathUtils.random(1f, 2f);
                    // Inside a SequenceAction each delay starts after the previous one ends. With
                    // runs 1.5 and 1.2, reversals happen at 1.5s and 2.7s, and the final step
                    // comes 2.7s later at 5.4s.
                    action.addAction(Actions.delay(run, new Action() {
                        @Override
                        public boolean act(float delta) {
                            reverseMoving();
                            return true;
                        }
                    }));
                    delay += run;
                }
                action.addAction(Actions.delay(delay, new Action() {
                    @Override
                    public boolean act(float delta) {
                        // Stops horizontal movement for the closing animation.
                        moveLockX = true;
                        playOnce("win", new OnPlayOnceListener() {
                            @Override
                            public void onComplete(TileWidget tileWidget) {
                                moveLockX = false;
                                // Restores normal speed before the next spell.
                                forceScale = 1f;
                                //完成
                                moving();
                                summonItem();

                                // Wildness lasts for one charge or volley; injury can set it
                                // again.
                                isWilding = false;
                            }
                        });
                        return true;
                    }
                }));
                // Adds the local sequence; the spell counter field of the same name is shadowed
                // here and left unchanged.
                addAction(action);
            }
        });
    }

    /**
     * 召唤炮弹
     */
    private final void summonBullets() {
        // Movement stays locked for the whole volley; only moving() releases it afterwards.
        moveLockX = true;

        // The sound is timed by its own delay, independently of the animation length.
        addAction(Actions.delay(1.3f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/bosjiqi");
                return true;
            }
        }));

        String play = "gongji1";
        if (isWilding) {
            play = "gongji3";
        }
        playOnce(play, new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                hasSummonBullet = true;
                // Refilled on every volley because summonMonster and summonItem reuse the same
                // pool.
                randoms.clear();
                randoms.addAll(bulletPositions);
                // The count is redrawn each pass. Stops early when fewer bullet rectangles exist
                // than the count, because an emptied pool yields no rectangle.
                for (int i = 0; i < MathUtils.random(summonBulletMinCount, summonBulletMaxCount); i++) {
                    if (randoms.size == 0) {
                        break;
                    }
                    Rectangle rect = randoms.random();
                    // Removing the drawn rectangle keeps two bullets from spawning in the same
                    // place.
                    randoms.removeValue(rect, false);

                    MonsterBulletWidget bullet = createMonsterBulletWidget("85");
                    bullet.setHitEffect("bao");
                    // Registers this boss so its onDisappear handler receives this bullet.
                    bullet.setListener(BossMachineWidge.this);
                    // Each bullet starts at the rectangle's x and y and moves straight down at
                    // bulletSpeed.
                    bullet.setPosition(rect.x, rect.y);
                    bullet.setLinearVelocity(0, -bulletSpeed);
                    bullet.setBoss(true);
                    summoningBullets.add(bullet);
                }

                playOnce("win", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        //完成
                        moving();
                        summonItem();

                        isWilding = false;
                    }
                });
            }
        });
    }

    /**
     * 召唤怪物
     */
    private final void summonMonster() {
        // A dead boss summons nothing, and without the moving() call below no further spell is
        // scheduled.
        if (isDeath) {
            return;
        }
        SoundUtil.playSound("sounds/bosxiezi");

        addAction(Actions.delay(1f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/xieziyi");
                return true;
            }
        }));

        playOnce("win", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                // Each summoned monster uses one of two tile ids, picked at random per monster.
                Array<String> monsters = new Array<>();
                monsters.add("60");
                monsters.add("73");

                randoms.clear();
                randoms.addAll(monsterPositions);
                // Stops early when fewer summon rectangles exist than the 3–5 drawn, or when the
                // summoned monsters still alive reach the limit.
                for (int i = 0; i < MathUtils.random(GameConfig.Boss3.最小召唤怪物数量, GameConfig.Boss3.最大召唤怪物数量); i++) {
                    // With a limit of 9 and 8 summoned monsters alive, one more spawns and the
                    // next pass breaks.
                    if (randoms.size == 0 || livingMonsters.size >= summonMonsterLimit) {
                        break;
                    }
                    Rectangle rect = randoms.random();
                    randoms.removeValue(rect, false);
                    MonsterWidget monsterWidget;
                    monsterWidget = createMonsterWidget(monsters.random());
                    monsterWidget.setPosition(rect.x, rect.y);
                    // onDeath removes the monster from livingMonsters, which frees room under the
                    // limit.
                    monsterWidget.setMonsterListener(BossMachineWidge.this);
                    summoningMonsters.add(monsterWidget);
                    livingMonsters.add(monsterWidget);
                }
                //完成
                moving();
                summonItem();
            }
        });
    }

    /**
     * 召唤道具
     */
    private final void summonItem() {
        randoms.clear();
        randoms.addAll(itemPositions);
        // The draw lies in [0, 1), so itemPercent 0 drops no items and 1 always drops them. No
        // more items drop than itemPositions holds rectangles.
        if (MathUtils.random(0f, 1f) <= itemPercent) {
            // Example: minimum 1, maximum 2 and a single item rectangle give min(draw, 1) = 1
            // item, so every item gets its own rectangle.
            Array<ItemWidget> items = randomItem(Math.min(MathUtils.random(itemMinCount, itemMaxCount), randoms.size));
            for (ItemWidget item : items) {
                Rectangle rect = randoms.random();
                randoms.removeValue(rect, false);
                item.setPosition(rect.x, rect.y);
                // Items pop upward with a small random sideways push.
                item.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1f);
                summoningItems.add(item);
            }
        }
    }

    @Override
    public boolean injury(TileWidget object, boolean death) {
        // Every hit costs exactly one life, whatever death is passed; isDeath stays true once life
        // reaches 0.
        life--;
        if (life <= 0) {
            isDeath = true;
        }

        injuryCount++;
        // The threshold is redrawn on each hit. With minimum 1 and maximum 2, a first hit triggers
        // it only if 1 is drawn, while a second hit always does.
        if (injuryCount >= MathUtils.random(summonBulletActiveMinCount, summonBulletActiveMaxCount)) {
            // Counting restarts after each trigger, even when the boss is already wild.
            injuryCount = 0;

            if (!isWilding) {
                isWilding = true;
            }
        }
        return isDeath;
    }

    @Override
    public void playDeath() {
        // Guards against replaying the death sound and animation.
        if (isPlayDeath) {
            return;
        }
        isPlayDeath = true;

        SoundUtil.playSound("sounds/bosove");

        playOnce("siwang", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {

            }
        });
        // Set after "siwang" starts so the death animation itself is not blocked; later playOnce
        // calls return 0 without playing.
        animationLock = true;
    }

    @Override
    public float getForceX(float delta) {
        return 0;
    }

    @Override
    public float getForceY(float delta) {
        return 0;
    }

    @Override
    protected void updateFacing(float velocityX) {
        // Facing is frozen while invincible or before startBossLogic activates the boss. A
        // velocity of exactly 0 keeps the current face.
        if (invincible || !isActive) {
        } else if (velocityX < 0f && getFace() == Direction.right) {
            face(Direction.left);
        } else if (velocityX > 0f && getFace() == Direction.left) {
            face(Direction.right);
        }
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    /**
     * Plays "kaishi", notifies onBossListener, then plays "win", and only then sets isActive and
     * starts the spell cycle, so facing stays fixed during the intro.
     */
    @Override
    public final void startBossLogic() {
        this.playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                onBossListener.onStart();
                BossMachineWidge.this.playOnce("win", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        isActive = true;
                        moving();
                    }
                });
            }
        });
    }

    @Override
    public boolean play(String name) {
        return super.play(name);
    }

    @Override
    public float playOnce(String name, OnPlayOnceListener listener) {
        // While locked the listener is never called, so any step chained on its completion does
        // not run.
        if (animationLock) {
            return 0f;
        }

        // Wraps the listener so the skeleton's completion and the timed fallback below share the
        // isComplete flag.
        float run = super.playOnce(name, new OnPlayOnceListener() {
            @Override
            public void onEvent(TileWidget tileWidget, Event event) {
                listener.onEvent(tileWidget, event);
            }

            @Override
            public void onComplete(TileWidget tileWidget) {
                if (!listener.isComplete()) {
                    listener.setComplete(true);
                    listener.onComplete(tileWidget);
                }
            }
        });
        // Fallback completion: if the skeleton never reports completion, the listener still fires
        // after the animation's duration. The isComplete flag keeps it to one call. The fallback
        // passes a null widget, so callbacks must not rely on it.
        addAction(Actions.delay(run, new Action() {
            @Override
            public boolean act(float delta) {
                if (!listener.isComplete()) {
                    listener.setComplete(true);
                    listener.onComplete(null);
                }
                return true;
            }
        }));
        // Returns the duration reported by the superclass, or 0 when locked.
        return run;
    }

    @Override
    public boolean doAction(Rectangle view) {
        //不限制在可视区域
        return true;
    }

    /**
     * A rectangle with several keys goes only to the first matching pool, checked in the order 炮弹,
     * 召唤, 道出. Objects that are not rectangles or carry none of these keys are ignored.
     */
    @Override
    public void setBossArea(Array<MapObjects> objects) {
        for (MapObjects object : objects) {
            for (int i = 0; i < object.getCount(); i++) {
                MapObject myObj = object.get(i);
                if (myObj instanceof RectangleMapObject) {
                    Rectangle rect = ((RectangleMapObject) myObj).getRectangle();
                    if (myObj.getProperties().containsKey("炮弹")) {
                        bulletPositions.add(rect);
                    } else if (myObj.getProperties().containsKey("召唤")) {
                        monsterPositions.add(rect);
                    } else if (myObj.getProperties().containsKey("道出")) {
                        itemPositions.add(rect);
                    }
                }
            }
        }
    }

    /**
     * Builds a bullet from the tile and attributes registered under id in MapTiledConfig, set up
     * the same way as summoned monsters.
     */
    private final MonsterBulletWidget createMonsterBulletWidget(String id) {
        MapTiledConfig config = MapTiledConfig.getInstance();
        TiledMapTile mapTile = config.getMapTile(id);
        TileAttrMap attrMap = config.getAttrMap(id);

        MonsterBulletWidget bullet = new MonsterBulletWidget(mapTile);
        bullet.initMapAttrs(attrMap, mapTile, MapData.getInstance());
        bullet.setActionAlways(true);
        return bullet;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {

    }

    private final MonsterWidget createMonsterWidget(String id) {
        MapTiledConfig config = MapTiledConfig.getInstance();
        TiledMapTile mapTile = config.getMapTile(id);
        TileAttrMap attrMap = config.getAttrMap(id);
        MonsterWidget monsterWidget = new MonsterWidget(mapTile);
        monsterWidget.initMapAttrs(attrMap, mapTile, MapData.getInstance());
        monsterWidget.setActionAlways(true);
        return monsterWidget;
    }

    @Override
    public void setRouting(Polyline polyline, MapObject marker, MapData mapData) {

    }

    /**
     * Every bullet reported here sets isPlayShake, and the method returns false in every case.
     */
    @Override
    public boolean onDisappear(MonsterBulletWidget monsterBullet) {
        isPlayShake = true;
        return false;
    }

    @Override
    public void onDeath(MonsterWidget monster) {
        // Keeps livingMonsters to the summoned monsters still alive, which the summon limit
        // counts.
        livingMonsters.removeValue(monster, false);
    }
}
