/*
 * Drives a boss tile through a repeating cycle once startBossLogic runs. The boss walks and hops
 * toward the cached role, then after a random delay teleports to a map rectangle. While protected
 * it spawns directional ghost monsters from marked rectangles, and then it summons minions or
 * items before walking again. Each step is chained through playOnce completion callbacks, and the
 * shared flags isDeath, protecting, moveLockX and animationLock decide whether the next step runs
 * and whether injury gets through. setBossArea must fill the spawn, summon and boss-position lists
 * before the cycle needs them, and playDeath halts the cycle by cutting off every later playOnce
 * chain.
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
 * 蝎子BOSS  [ 激活范围 , 生命 ]
 */
public class Boss4Widge extends BossWidget implements MovableWidget, OnMonsterBulletListener, OnMonsterListener {
    /**
     * Two flash tints that playColor alternates between while the scorpion summon is being cast.
     */
    private static Color color1 = new Color(0xb1177e33);
    private static Color color2 = new Color(0xb1177e77);
    /**
     * Set by playDeath; once true, playOnce returns 0 and never calls its listener, so every
     * pending animation chain stops at its next step.
     */
    boolean animationLock;
    /**
     * Guards playDeath so its sounds, death animation and minion kills happen only once.
     */
    boolean isPlayDeath;
    /**
     * Filled by setBossArea from rectangles keyed "蝎出"; each entry carries the direction its ghost
     * travels.
     */
    Array<ScorpionPosition> scorpionPositions = new Array<>();
    Array<Rectangle> monsterPositions = new Array<>();
    Array<Rectangle> itemPositions = new Array<>();
    Array<Rectangle> bossPositions = new Array<>();
    RoleWidget roleWidget;
    /**
     * Scratch copy of a spawn list that summonScorpion and summonMonster draw from without
     * replacement. It is shared between them, but summonMonster only runs from the "xialuo"
     * callback, which is scheduled 2 s after the last ghost spawn, so their draws never
     * interleave.
     */
    Array<Rectangle> randoms = new Array<>();
    /**
     * Minions from summonMonster that are still alive: onDeath prunes it, summonMonster caps it at
     * summonMonsterLimit, and playDeath kills whatever remains.
     */
    Array<MonsterWidget> monsters = new Array<>();
    private int scorpionMinCount;
    private int scorpionMaxCount;
    private float scorpionMinDuration;
    private float scorpionMaxDuration;
    private float scorpionMinSpeed;
    private float scorpionMaxSpeed;
    private float scorpionMoveLength;

    private int summonMonsterMinCount;
    private int summonMonsterMaxCount;
    private int summonMonsterLimit;
    /**
     * Raised each time the life timer lowers life; updateLife() reads and clears it.
     */
    boolean updateLife;


    public Boss4Widge(TiledMapTile tiledMapTile) {
        super(tiledMapTile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap attrMap, TiledMapTile tiledMapTile, MapData mapData) {
        TileAttr attr = attrMap.getAttr("boss蝎子");
        // Attribute lookups fall back to the given defaults, for example 10 life and a 400
        // activation range when the "boss蝎子" entry lacks them.
        lifeSource = attr.get("参数.生命", Integer.class, 10);
        listeningArea = attr.get("参数.激活范围", Float.class, 400f);
        itemPercent = 0.8f;
        itemMinCount = 1;
        itemMaxCount = 2;

        // 蝎子小怪
        scorpionMinCount = GameConfig.Boss4.最小子弹数量;
        scorpionMaxCount = GameConfig.Boss4.最大子弹数量;
        scorpionMinDuration = GameConfig.Boss4.最小攻击间隔;
        scorpionMaxDuration = GameConfig.Boss4.最大攻击间隔;
        scorpionMinSpeed = attr.get("蝎子参数.最小速度", Float.class, 0f);
        scorpionMaxSpeed = attr.get("蝎子参数.最大速度", Float.class, 0f);
        scorpionMoveLength = attr.get("蝎子参数.移动距离", Float.class, 0f);

        // 随从
        summonMonsterMinCount = 2;
        summonMonsterMaxCount = 4;
        summonMonsterLimit = 10;
        life = lifeSource;
        // Starts the walking force pointing left, matching the left facing set in onInitTileSkin.
        force = new Vector2(-GameConfig.Boss4.移动速度, 0);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap attrMap, TiledMapTile tiledMapTile, MapData mapInfo) {
        super.onInitTileSkin(attrMap, tiledMapTile, mapInfo);
        ((SpineTileSkin) getSkin()).play("daiji");
        face(Direction.left);
    }


    @Override
    protected Body onCreateBody(Collision collision) {
        // setBullet turns on Box2D continuous collision for this dynamic body, and its gravity
        // scale comes from the boss config.
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1f, 0.1f);
        body.setBullet(true);
        body.setGravityScale(GameConfig.Boss4.重力拉伸);
        return body;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public boolean injury(TileWidget object, boolean death) {
        // Hits are rejected while protecting is set (intro, teleport and casting); otherwise the
        // result is just the current isDeath flag.
        if (protecting) {
            return false;
        } else {
            return isDeath;
        }
    }

    /**
     * Locks horizontal movement, blocks injury and plays "xiaoshi", then moves the body to a
     * random "BOS位置" rectangle, plays "chuxian" and "fukong", and ends by starting summonScorpion;
     * each callback re-checks isDeath so a boss that dies mid-sequence goes no further.
     */
    private final void spellTeleport() {
        if (!isActive || isDeath) return;
        protecting = true;
        moveLockX = true;
        addAction(Actions.delay(0.2f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b4_move");
                return true;
            }
        }));
        playOnce("xiaoshi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                if (isDeath) return;
                // bossPositions needs at least one rectangle here, because libGDX Array.random()
                // returns null on an empty array and rectangle.x would then throw.
                Rectangle rectangle = bossPositions.random();
                Vector2 vector2 = new Vector2(rectangle.x, rectangle.y);
                // Map rectangles are in pixels while the Box2D body uses metres, so the corner is
                // converted before setTransform, which also resets the body angle to 0.
                Box2dWorld.pix2metre(vector2);
                body.setTransform(vector2, 0);
                addAction(Actions.delay(0.2f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        SoundUtil.playSound("sounds/b4_move");
                        return true;
                    }
                }));
                playOnce("chuxian", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        if (isDeath) return;
                        playOnce("fukong", new OnPlayOnceListener() {
                            @Override
                            public void onComplete(TileWidget tileWidget) {
                                if (isDeath) return;
                                summonScorpion();
                            }
                        });
                    }
                });
            }
        });
    }


    private final void summonItem() {
        // With itemPercent 0.8, a uniform draw of 0.8 or less (about 80% of calls) drops one or
        // two items.
        if (MathUtils.random(0f, 1f) <= itemPercent) {
            Array<ItemWidget> items = randomItem(MathUtils.random(itemMinCount, itemMaxCount));
            for (ItemWidget item : items) {
                // Items start at the boss's horizontal
                // centre and are tossed upward with a small random sideways speed.
                item.setPosition(getX(Align.center), getY());
                item.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1f);
                summoningItems.add(item);
            }
        }
    }

    /**
     * Any running ColorHitAction is removed first so only one flasher runs; the counter then gives
     * color1 on even ticks and color2 on odd ticks.
     */
    private final void playColor() {
        removeAction(ColorHitAction.class);
        addAction(new ColorHitAction(0.05f, new Runnable() {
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

    /**
     * Flashes the tint, blocks injury and plays "shifa", then schedules ghost spawns at growing
     * delays. A further 2 s after the last spawn it clears the tint, plays "xialuo" and drops
     * protection. It then summons minions when a draw exceeds 0.3 (about 70%) or items otherwise,
     * and returns to move.
     */
    private final void summonScorpion() {
        playColor();
        protecting = true;
        play("shifa");
        addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playMusic("sounds/b4_skill");
                return true;
            }
        }));
        // Refilled on every cast so that each rectangle can be picked once per cast.
        randoms.clear();
        randoms.addAll(scorpionPositions);
        float duration = 0;
        // No more scorpions than there are "蝎出" rectangles, since each spawn takes one out of
        // randoms.
        for (int i = 0; i < Math.min(MathUtils.random(scorpionMinCount, scorpionMaxCount), scorpionPositions.size); i++) {
            // Delays accumulate: with draws 0.7, 0.6 and 0.9, ghosts appear at 0.7 s, 1.3 s and
            // 2.2 s, and the closing action fires at 2 + 2.2 = 4.2 s.
            float random = MathUtils.random(0.5f, 1);
            addAction(Actions.delay(random + duration, new Action() {
                Vector2 force = new Vector2();

                @Override
                public boolean act(float delta) {
                    // The rectangle is picked at spawn time and removed, so no two ghosts in one
                    // cast share a rectangle; the loop bound never exceeds the rectangle count, so
                    // randoms still holds one for each spawn.
                    ScorpionPosition rectangle = (ScorpionPosition) randoms.random();
                    randoms.removeValue(rectangle, false);
                    MonsterWidget ghostWidget;
                    // Vertical and horizontal spawns use different tile ids.
                    if (rectangle.direction == Direction.top || rectangle.direction == Direction.bottom) {
                        ghostWidget = createGhostWidget("1000");
                    } else {
                        ghostWidget = createGhostWidget("1001");
                    }
                    ghostWidget.setPosition(rectangle.x, rectangle.y);
                    ghostWidget.setGhostTime(3f);
                    // 设定速度和翻转
                    TextureTileSkin skin = (TextureTileSkin) ghostWidget.getSkin();
                    // Velocity follows the rectangle's direction at the configured speed, using
                    // the action's own force vector rather than the boss's; the skin is flipped
                    // vertically for bottom spawns and horizontally for right spawns.
                    if (rectangle.direction == Direction.top) {
                        force.set(0, GameConfig.Boss4.棺材速度);
                    } else if (rectangle.direction == Direction.bottom) {
                        force.set(0, -GameConfig.Boss4.棺材速度);
                        skin.setFlip(false, true);
                    } else if (rectangle.direction == Direction.left) {
                        force.set(-GameConfig.Boss4.棺材速度, 0);
                    } else if (rectangle.direction == Direction.right) {
                        force.set(GameConfig.Boss4.棺材速度, 0);
                        skin.setFlip(true, false);
                    }
                    ghostWidget.getBody().setLinearVelocity(force);
                    summoningMonsters.add(ghostWidget);
                    return true;
                }
            }));
            duration += random;
        }
        addAction(Actions.delay(2f + duration, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.stopMusic("sounds/b4_skill");
                // The music stops before the isDeath check, so the skill sound ends even if the
                // boss died during the cast.
                if (isDeath) return true;
                removeAction(ColorHitAction.class);
                // Passing null to onColor clears the tint.
                onBossListener.onColor(null);
                playOnce("xialuo", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        protecting = false;
                        if (MathUtils.random(0f, 1f) > 0.3f) {
                            summonMonster();
                        } else {
                            summonItem();
                        }

                        move();
                    }
                });
                return true;
            }
        }));
    }

    /**
     * Spawns between summonMonsterMinCount and summonMonsterMaxCount minions, each at a distinct
     * "召唤" rectangle and each randomly one of two tile ids.
     */
    private final void summonMonster() {
        if (isDeath) return;
        SoundUtil.playSound("sounds/bosxiezi");
        addAction(Actions.delay(1f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/xieziyi");
                return true;
            }
        }));
        Array<String> monsterIds = new Array<>();
        monsterIds.add("70");
        monsterIds.add("64");
        randoms.clear();
        randoms.addAll(monsterPositions);
        for (int i = 0; i < MathUtils.random(summonMonsterMinCount, summonMonsterMaxCount); i++) {
            // Once the live-minion cap of 10 is reached or every rectangle is used, the remaining
            // passes are skipped; for example, with 9 alive and 3 rectangles, only one minion is
            // added.
            if (monsters.size >= summonMonsterLimit || randoms.size <= 0) continue;
            Rectangle rectangle = randoms.random();
            randoms.removeValue(rectangle, false);
            MonsterWidget monsterWidget = createMonsterWidget(monsterIds.random());
            monsterWidget.setPosition(rectangle.x, rectangle.y);
            // Registering the boss as listener lets onDeath remove the minion from monsters, which
            // frees room under the cap.
            monsterWidget.setMonsterListener(this);
            summoningMonsters.add(monsterWidget);
            monsters.add(monsterWidget);
        }
    }

    @Override
    public void checkJumping(Object other, Contact contact) {
        // Because && binds tighter than ||, this passes when the boss is active and the other
        // object's class is exactly TileWidget, or when the other object is any MapObject or
        // Rectangle; jump then applies its own checks.
        if (!(isActive && other.getClass().equals(TileWidget.class) || other instanceof MapObject || other instanceof Rectangle))
            return;
        GdxUtils.print("another : " + other);
        jump();
    }

    @Override
    public void playDeath() {
        if (isPlayDeath) return;

        isPlayDeath = true;
        SoundUtil.stopMusic("sounds/b4_skill");
        addAction(Actions.delay(0.5f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b4_die");
                return true;
            }
        }));

        removeAction(ColorHitAction.class);
        SoundUtil.playSound("sounds/bosxiezi");
        // The listener is empty because the death animation only needs to play.
        playOnce("siwang", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {

            }
        });
        // Every tracked minion is forced to die with the boss.
        for (MonsterWidget monster : monsters) {
            monster.forceDeath();
        }
        // animationLock is set after playOnce("siwang"), so the death animation still starts;
        // every later playOnce call is cut off.
        animationLock = true;
        summoningMonsters.clear();
    }

    @Override
    public void doVictory() {
        SoundUtil.stopMusic("sounds/b4_skill");
    }

    @Override
    protected void updateFacing(float mx) {
        // Facing flips only when the sign of mx opposes the current facing: an mx of 0 keeps it,
        // and nothing turns while invincible or inactive.
        if (invincible || !isActive) return;
        if (mx < 0 && getFace() == Direction.right) face(Direction.left);
        else if (mx > 0 && getFace() == Direction.left) face(Direction.right);
    }

    @Override
    public boolean checkListener(RoleWidget entity) {
        // Caches the role once it is within range, so move can walk toward it.
        boolean awake = super.checkListener(entity);
        if (awake) {
            roleWidget = entity;
        }
        return awake;
    }

    /**
     * Intro: with movement locked and injury blocked, plays "kaishi", notifies onStart and plays
     * "zhuanshen". It then activates the boss, starts move and adds a timer that lowers life.
     */
    @Override
    protected final void startBossLogic() {
        moveLockX = true;
        protecting = true;
        addAction(Actions.delay(1.2f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b4_open");
                return true;
            }
        }));
        playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                onBossListener.onStart();
                playOnce("zhuanshen", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        isActive = true;
                        protecting = false;
                        move();
                        addAction(new TimerAction(1) {
                            @Override
                            protected boolean onTimer() {
                                // Each firing lowers life by one, sets isDeath once life reaches 0
                                // or below, and raises updateLife so the change is reported.
                                Boss4Widge.this.life--;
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

    /**
     * After "daiji" completes, aims force at the role's side (left when the role's x is smaller,
     * otherwise right), unlocks movement, starts "gongji" and hops. It then schedules
     * spellTeleport after a random interval between scorpionMinDuration and scorpionMaxDuration.
     */
    public void move() {
        if (isDeath) return;
        playOnce("daiji", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                if (isDeath) return;
                // When no role has been cached, force keeps its previous direction.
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
                // An existing TimerAction on the boss is removed before the new one is added.
                removeAction(TimerAction.class);
                addAction(new TimerAction(MathUtils.random(scorpionMinDuration, scorpionMaxDuration)) {
                    @Override
                    protected boolean onTimer() {
                        spellTeleport();
                        return true;
                    }
                });
            }
        });
    }

    private final void jump() {
        // Hops only while active, unlocked, alive and playing "gongji", so contact callbacks
        // during any other animation do nothing.
        if (!isActive || moveLockX || isDeath || !((SpineTileSkin) getSkin()).isPlaying("gongji")) {
            return;
        }
        // A zero delay plays the sound on the next act pass.
        addAction(Actions.delay(0, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b4_jump");
                return true;
            }
        }));
        Vector2 vector2 = body.getLinearVelocity();
        // Horizontal velocity is kept and vertical velocity is replaced with the configured jump
        // speed.
        body.setLinearVelocity(vector2.x, GameConfig.Boss4.跳跃高度);
    }

    @Override
    public boolean play(String action) {
        return super.play(action);
    }

    /**
     * Wraps the listener so onComplete fires at most once, from whichever comes first: the skin
     * reporting completion, or a delayed action after the returned duration that passes null as
     * the widget. Under animationLock nothing plays, 0 is returned and the listener is never
     * called.
     */
    @Override
    public float playOnce(final String action, final OnPlayOnceListener listener) {
        float duration;
        if (animationLock) {
            duration = 0;
        } else {
            duration = super.playOnce(action, new OnPlayOnceListener() {
                @Override
                public void onEvent(TileWidget tileWidget, Event event) {
                    listener.onEvent(tileWidget, event);
                }

                @Override
                public void onComplete(TileWidget tileWidget) {
                    // The isComplete flag on the caller's listener is what keeps the second
                    // completion path from firing again.
                    if (!listener.isComplete()) {
                        listener.setComplete(true);
                        listener.onComplete(tileWidget);
                    }
                }
            });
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

    /**
     * Both force getters return zero and isMoving reports false; the routing and drift-sand hooks
     * ignore their arguments.
     */
    @Override
    public float getForceX(float deltaTime) {
        return 0;
    }

    @Override
    public float getForceY(float deltaTime) {
        return 0;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDriftWidget, boolean inside) {

    }

    @Override
    public void setRouting(Polyline polyline, MapObject routeObject, MapData mapData) {

    }

    @Override
    public boolean isDeath() {
        return isDeath;
    }

    @Override
    public boolean doAction(Rectangle rectangle) {
        return true;
    }

    /**
     * Sorts rectangle objects from the boss layers by property key, checked in the order "蝎出",
     * "召唤", "道出", "BOS位置", so an object with several keys lands only in the first matching list;
     * objects that are not rectangles are ignored.
     */
    @Override
    public void setBossArea(Array<MapObjects> layerObjects) {
        for (MapObjects objects : layerObjects) {
            for (int i = 0; i < objects.getCount(); i++) {
                MapObject mapObject = objects.get(i);
                if (mapObject instanceof RectangleMapObject) {
                    Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
                    if (mapObject.getProperties().containsKey("蝎出")) {
                        // The first character of the "蝎出" value selects the direction; a null
                        // value or any other prefix adds nothing.
                        String direction = mapObject.getProperties().get("蝎出", String.class);
                        if (direction != null) {
                            if (direction.startsWith("上")) {
                                scorpionPositions.add(new ScorpionPosition(rectangle, Direction.top));
                            } else if (direction.startsWith("下")) {
                                scorpionPositions.add(new ScorpionPosition(rectangle, Direction.bottom));
                            } else if (direction.startsWith("左")) {
                                scorpionPositions.add(new ScorpionPosition(rectangle, Direction.left));
                            } else if (direction.startsWith("右")) {
                                scorpionPositions.add(new ScorpionPosition(rectangle, Direction.right));
                            }
                        }
                    } else if (mapObject.getProperties().containsKey("召唤")) {
                        monsterPositions.add(rectangle);
                    } else if (mapObject.getProperties().containsKey("道出")) {
                        itemPositions.add(rectangle);
                    } else if (mapObject.getProperties().containsKey("BOS位置")) {
                        bossPositions.add(rectangle);
                    }
                }
            }
        }
    }

    /**
     * Builds a minion from the tile config for the id and flags it as a ghost before its
     * attributes are initialised; summonScorpion then sets its ghost time to 3.
     */
    private final MonsterWidget createGhostWidget(String id) {
        MapTiledConfig mapTiledConfig = MapTiledConfig.getInstance();
        TiledMapTile tiledMapTile = mapTiledConfig.getMapTile(id);
        TileAttrMap attrMap = mapTiledConfig.getAttrMap(id);
        MonsterWidget monsterWidget = new MonsterWidget(tiledMapTile);
        monsterWidget.setGhost(true);
        monsterWidget.initMapAttrs(attrMap, tiledMapTile, MapData.getInstance());
        // 自动启动Action
        monsterWidget.setActionAlways(true);
        return monsterWidget;
    }

    /**
     * Same as createGhostWidget but without the ghost flag.
     */
    private final MonsterWidget createMonsterWidget(String id) {
        MapTiledConfig mapTiledConfig = MapTiledConfig.getInstance();
        TiledMapTile tiledMapTile = mapTiledConfig.getMapTile(id);
        TileAttrMap attrMap = mapTiledConfig.getAttrMap(id);
        MonsterWidget monsterWidget = new MonsterWidget(tiledMapTile);
        monsterWidget.initMapAttrs(attrMap, tiledMapTile, MapData.getInstance());
        // 自动启动Action
        monsterWidget.setActionAlways(true);
        return monsterWidget;
    }

    /**
     * Sets isPlayShake when a monster bullet disappears and returns false.
     */
    @Override
    public boolean onDisappear(MonsterBulletWidget bulletWidget) {
        isPlayShake = true;
        return false;
    }

    @Override
    public void onDeath(MonsterWidget monster) {
        monsters.removeValue(monster, false);
    }

    /**
     * Reports true once per life change: the flag is cleared as it is read, so later calls return
     * false until the timer fires again.
     */
    @Override
    public boolean updateLife() {
        boolean result = false;
        if (updateLife) {
            updateLife = false;
            result = true;
        }
        return result;
    }

    /**
     * A copy of a "蝎出" map rectangle plus its spawn direction; it sits among plain rectangles in
     * randoms and is cast back at spawn time.
     */
    private class ScorpionPosition extends Rectangle {
        Direction direction;

        public ScorpionPosition(Rectangle bounds, Direction direction) {
            set(bounds);
            this.direction = direction;
        }
    }

}
