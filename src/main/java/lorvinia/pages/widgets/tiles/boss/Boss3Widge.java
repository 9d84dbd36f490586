/*
 * Runs a scripted boss fight as a loop of Spine animations and scene2d delayed actions.
 * startBossLogic plays the intro animations, then calls moving(). moving() arms a timer, and each
 * time it fires the timer runs one of three phases in turn: a spinning attack, falling bullets or
 * summoned monsters. Each phase ends by calling moving() again, which keeps the loop going.
 * playOnce wraps every one-shot animation so its listener completes exactly once, and it stops the
 * loop after death. setBossArea must fill the rectangle lists before summons can place anything,
 * and injury() switches on the wild state that the next phase reads.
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

/**
 * Registered as the listener on every bullet and monster it creates, so it hears about bullets
 * through onDisappear and about monster deaths through onDeath.
 */
public class Boss3Widge extends BossWidget implements MovableWidget, OnMonsterBulletListener, OnMonsterListener {
    /**
     * Phase counter read modulo 3 by the timer in moving(): 0 attacks, 1 summons bullets and 2
     * summons monsters. It starts at 0, so the first phase after activation is always the attack,
     * and it is incremented after the phase starts.
     */
    int action;
    private float spellMinDuration;
    private float spellMaxDuration;

    private int minMoveCount;
    private int maxMoveCount;

    private int summonBulletMinCount;
    private int summonBulletMaxCount;

    private float bulletSpeed;
    private int summonBulletActiveMinCount;
    private int summonBulletActiveMaxCount;

    private int summonMonsterLimit;

    /**
     * Counts hits since the wild state was last triggered; it returns to zero each time injury()
     * sets isWilding.
     */
    int injuryCount;
    boolean isWilding;
    /**
     * Set once the death animation starts; from then on playOnce plays nothing and never calls its
     * listener, so no further phase is started.
     */
    boolean animationLock;
    boolean isPlayDeath;

    /**
     * Filled by setBossArea from map rectangles. randoms is a scratch copy of one of these lists,
     * shared by the summons, and each summon removes what it picks so no rectangle is used twice
     * in one summon.
     */
    Array<Rectangle> bulletPositions;
    Array<Rectangle> monsterPositions;
    Array<Rectangle> itemPositions;
    Array<Rectangle> randoms;
    /**
     * Summoned monsters still alive; onDeath removes them, and the monster summon compares its
     * size with summonMonsterLimit.
     */
    Array<MonsterWidget> monsters;

    public Boss3Widge(TiledMapTile tile) {
        super(tile);
        bulletPositions = new Array<>();
        monsterPositions = new Array<>();
        itemPositions = new Array<>();
        randoms = new Array<>();
        monsters = new Array<>();
    }

    @Override
    protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapData) {
        // 读参数
        TileAttr tileAttr = tileAttrMap.getAttr("boss机械");
        // Each lookup falls back to its third argument when the key is absent from the "boss机械"
        // attribute group.
        lifeSource = tileAttr.get("参数.生命", Integer.class, 10);
        listeningArea = tileAttr.get("参数.激活范围", Float.class, 400f);
        speed = tileAttr.get("参数.速度", Float.class, 0f);
        itemPercent = tileAttr.get("道具参数.出现概率", Float.class, .0f);
        itemMinCount = tileAttr.get("道具参数.最小数量", Integer.class, 1);
        itemMaxCount = tileAttr.get("道具参数.最大数量", Integer.class, 2);
        spellMinDuration = GameConfig.Boss3.最小攻击间隔;
        spellMaxDuration = GameConfig.Boss3.最大攻击间隔;
        // Bounds for the number of direction reversals drawn in one attack phase.
        minMoveCount = 1;
        maxMoveCount = 3;
        summonBulletActiveMinCount = tileAttr.get("施法参数.激活炮弹最小次数", Integer.class, 1);
        summonBulletActiveMaxCount = tileAttr.get("施法参数.激活炮弹最大次数", Integer.class, 2);

        summonMonsterLimit = tileAttr.get("召唤怪物参数.怪物上限", Integer.class, 9);
        summonBulletMinCount = tileAttr.get("召唤炮弹参数.最小数量", Integer.class, 1);
        summonBulletMaxCount = tileAttr.get("召唤炮弹参数.最大数量", Integer.class, 1);
        bulletSpeed = tileAttr.get("召唤炮弹参数.炮弹速度", Float.class, 5f);

        reverseCount = 5;
        spike = true;
        life = lifeSource;
        // The starting force points left with magnitude speed, which matches face(Direction.left)
        // in onInitTileSkin. moveLockX stays true until moving() first clears it, after the intro
        // has finished.
        force = new Vector2(-speed, .0f);
        moveLockX = true;
        oldSpeed = -speed;
    }

    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
        ((SpineTileSkin) getSkin()).play("daiji");
        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1f, .1f);
        // Box2D's bullet flag turns on continuous collision detection for this body, so fast
        // movement does not pass through thin fixtures.
        body.setBullet(true);
        return body;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void checkJumping(Object obj, Contact contact) {
    }

    private final void moving() {
        // Plays daiji once, then loops it and frees horizontal movement. After that it arms one
        // timer with a random wait between spellMinDuration and spellMaxDuration, and that timer
        // starts the next phase.
        playOnce("daiji", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tile) {
                play("daiji");
                moveLockX = false;
                // Earlier TimerActions are removed first so waits left over from earlier phases do
                // not stack up.
                removeAction(TimerAction.class);
                addAction(new TimerAction(MathUtils.random(spellMinDuration, spellMaxDuration)) {
                    @Override
                    protected boolean onTimer() {
                        if (action % 3 == 0) attack();
                        else if (action % 3 == 1) summonBullets();
                        else summonMonster();
                        action++;
                        return true;
                    }
                });
            }
        });
    }

    private final void attack() {
        // Movement stays locked during the opening win animation; the b3_winner sound fires 0.5s
        // into it.
        moveLockX = true;
        addAction(Actions.delay(.5f, new Action() {
            @Override
            public boolean act(float v) {
                SoundUtil.playSound("sounds/b3_winner");
                return true;
            }
        }));
        playOnce("win", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tile) {
                moveLockX = false;

                // The wild state selects gongji4 and the wild speed scale; otherwise the phase
                // uses gongji2 with the normal attack scale. forceScale returns to 1 when the
                // phase ends.
                if(isWilding) {
                    forceScale = GameConfig.Boss3.狂暴移动移动速度;
                    play("gongji4");
                }
                else {
                    forceScale = GameConfig.Boss3.普通攻击移动速度;
                    play("gongji2");
                }

                float duration = .0f;
                SequenceAction actions = new SequenceAction();
                // The b3_rotate music started here is stopped at the end of this phase, in
                // playDeath and in doVictory.
                addAction(Actions.delay(.1f, new Action() {
                    @Override
                    public boolean act(float v) {
                        SoundUtil.playMusic("sounds/b3_rotate");
                        return true;
                    }
                }));
                // The number of reversals is drawn once.
                int moveCount = MathUtils.random(minMoveCount, maxMoveCount);
                for (int i = 0; i < moveCount; i++) {
                    float delay = MathUtils.random(1f, 2f);
                    // Delays in a SequenceAction run one after another, so each reversal waits its
                    // own draw. Example: draws of 1.5 and 1.2 fire at 1.5 and at 2.7. The closing
                    // delay of 2.7 then ends the phase at 5.4.
                    actions.addAction(Actions.delay(delay, new Action() {
                        @Override
                        public boolean act(float v) {
                            reverseMoving();
                            return true;
                        }
                    }));
                    // duration sums every reversal delay and is then reused as the closing wait.
                    duration += delay;
                }
                actions.addAction(Actions.delay(duration, new Action() {
                    @Override
                    public boolean act(float v) {
                        // Movement is locked again for the closing win animation.
                        moveLockX = true;

                        SoundUtil.stopMusic("sounds/b3_rotate");
                        addAction(Actions.delay(.5f, new Action() {
                            @Override
                            public boolean act(float v) {
                                SoundUtil.playSound("sounds/b3_winner");
                                return true;
                            }
                        }));
                        playOnce("win", new OnPlayOnceListener() {
                            @Override
                            public void onComplete(TileWidget tile) {
                                moveLockX = false;
                                forceScale = 1f;
                                moving();

                                // moving() rearms the timer before items drop and the wild state
                                // is cleared.
                                summonItem();
                                isWilding = false;
                            }
                        });

                        return true;
                    }
                }));
                addAction(actions);
            }
        });
    }

    private final void summonBullets() {
        moveLockX = true;

        String key = "gongji1";
        if (isWilding) {
            key = "gongji3";
        }
        addAction(Actions.delay(.8f, new Action() {
            @Override
            public boolean act(float v) {
                SoundUtil.playSound("sounds/b3_change_boom");
                return true;
            }
        }));
        playOnce(key, new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tile) {
                // Flags the summon before the bullets are listed.
                hasSummonBullet = true;
                randoms.clear();
                randoms.addAll(bulletPositions);
                // The loop bound is evaluated on every pass, so MathUtils.random draws a fresh
                // count each time. With the defaults of 1 and 1 the result is always one bullet,
                // and the size check stops the loop once the rectangles run out.
                for (int i = 0; i < MathUtils.random(summonBulletMinCount, summonBulletMaxCount); i++) {
                    if(randoms.size == 0)break;

                    Rectangle rect = randoms.random();
                    randoms.removeValue(rect, false);

                    // Each bullet is built from tile "85", placed at the chosen rectangle's x and
                    // y, falls straight down at bulletSpeed and reports back to this boss.
                    MonsterBulletWidget bullet = createMonsterBulletWidget("85");
                    bullet.setHitEffect("bao");
                    bullet.setListener(Boss3Widge.this);
                    bullet.setPosition(rect.x, rect.y);
                    bullet.setLinearVelocity(0, -bulletSpeed);
                    bullet.setBoss(true);
                    // Bullets go into summoningBullets instead of being placed on a stage here.
                    summoningBullets.add(bullet);
                }

                addAction(Actions.delay(.5f, new Action() {
                    @Override
                    public boolean act(float v) {
                        SoundUtil.playSound("sounds/b3_winner");
                        return true;
                    }
                }));
                playOnce("win", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tile) {
                        moving();

                        summonItem();
                        isWilding = false;
                    }
                });
            }
        });
    }

    private final void summonMonster() {
        // Once dead, this phase does nothing, so no monster spawns after death.
        if(isDeath)return;

        SoundUtil.playSound("sounds/bosxiezi");
        addAction(Actions.delay(.5f, new Action() {
            @Override
            public boolean act(float v) {
                SoundUtil.playSound("sounds/b3_winner");
                return true;
            }
        }));
        playOnce("win", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tile) {
                // Each monster is built from tile "60" or tile "73", chosen at random.
                Array<String> monsterIds = new Array<>();
                monsterIds.add("60");
                monsterIds.add("73");

                randoms.clear();
                randoms.addAll(monsterPositions);
                // Spawns 3–5 monsters but stops early once every summon rectangle has been used or
                // the summoned monsters still alive reach the limit.
                for (int i = 0; i < MathUtils.random(GameConfig.Boss3.最小召唤怪物数量, GameConfig.Boss3.最大召唤怪物数量); i++) {
                    if(randoms.size == 0 || monsters.size >= summonMonsterLimit)break;

                    Rectangle rect = randoms.random();
                    randoms.removeValue(rect, false);

                    MonsterWidget monster = createMonsterWidget(monsterIds.random());
                    monster.setPosition(rect.x, rect.y);
                    monster.setMonsterListener(Boss3Widge.this);
                    // Each monster goes into both lists, and only monsters is trimmed later,
                    // through onDeath.
                    summoningMonsters.add(monster);
                    monsters.add(monster);
                }

                // Unlike the other two phases, this one leaves isWilding as it is, so a wild state
                // reached earlier carries into the next attack or bullet phase.
                moving();
                summonItem();
            }
        });
    }

    private final void summonItem() {
        randoms.clear();
        randoms.addAll(itemPositions);
        // itemPercent acts as a probability from 0 to 1; with 0.3, about three phases in ten drop
        // items. With the default of 0, only a draw of exactly 0 passes.
        if (MathUtils.random(0f, 1f) <= itemPercent) {
            // No more items than there are rectangles to put them in.
            Array<ItemWidget> items = randomItem(Math.min(MathUtils.random(itemMinCount, itemMaxCount), randoms.size));
            for (ItemWidget item : items) {
                Rectangle rect = randoms.random();
                randoms.removeValue(rect, false);

                item.setPosition(rect.x, rect.y);
                // Each item is launched upward with a small random sideways drift between -0.5 and
                // 0.5.
                item.getBody().setLinearVelocity(MathUtils.random(-.5f, .5f), 1f);
                summoningItems.add(item);
            }
        }
    }

    @Override
    public boolean injury(TileWidget aggressor, boolean death) {
        // Every hit costs exactly one life, whatever the aggressor or death. Life can go below
        // zero, and isDeath stays true once set.
        life = life - 1;
        if (life <= 0) {
            isDeath = true;
        }

        // The threshold is drawn again on every hit. With min 1 and max 2, a first hit that draws
        // 1 turns wild and resets the count; if it draws 2, the second hit reaches 2 and always
        // triggers. With the default life of 10, isDeath turns true on the tenth hit.
        injuryCount++;
        if (injuryCount >= MathUtils.random(summonBulletActiveMinCount, summonBulletActiveMaxCount)) {
            injuryCount = 0;
            // An existing wild state is left as it is; the attack and bullet phases clear it when
            // they finish.
            if (!isWilding) {
                isWilding = true;
            }
        }

        return isDeath;
    }

    @Override
    public void playDeath() {
        // The guard makes the sound and the siwang animation run only once, even if this is called
        // repeatedly.
        if (!isPlayDeath) {

            isPlayDeath = true;
            SoundUtil.stopMusic("sounds/b3_rotate");

            addAction(Actions.delay(.1f, new Action() {
                @Override
                public boolean act(float v) {
                    SoundUtil.playSound("sounds/b3_die");
                    return true;
                }
            }));
            playOnce("siwang", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tile) {

                }
            });

            // The lock is set after siwang starts, so the death animation itself still plays;
            // every later playOnce returns 0.
            animationLock = true;
        }
    }

    @Override
    public void doVictory() {
        SoundUtil.stopMusic("sounds/b3_rotate");
    }

    /**
     * Set in onInitAttrMap to the signed starting speed, which is negative because the boss first
     * moves left.
     */
    float oldSpeed;

    /**
     * mx is read only for its sign. A negative value faces left, a positive value faces right, and
     * zero leaves the facing unchanged. Nothing changes while invincible or inactive.
     */
    @Override
    protected void updateFacing(float mx) {
        if (invincible) return;
        if (isActive) {
            if (mx < .0f && getFace() == Direction.right) {
                face(Direction.left);
            } else if (mx > .0f && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    @Override
    public final void startBossLogic() {
        // The b3_open sound fires 0.7s into kaishi. onStart is signalled once kaishi ends.
        // isActive turns true only after the following win animation, so updateFacing ignores
        // turns during the intro.
        addAction(Actions.delay(.7f, new Action() {
            @Override
            public boolean act(float v) {
                SoundUtil.playSound("sounds/b3_open");
                return true;
            }
        }));
        playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tile) {
                onBossListener.onStart();
                playOnce("win", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tile) {
                        isActive = true;
                        moving();
                    }
                });
            }
        });
    }

    @Override
    public boolean play(String key) {
        return super.play(key);
    }

    @Override
    public float playOnce(String key, final OnPlayOnceListener listener) {
        float duration;
        // After death this returns 0 without playing anything or calling the listener.
        if (animationLock) duration = .0f;
        else {
            duration = super.playOnce(key, new OnPlayOnceListener() {
                @Override
                public void onEvent(TileWidget tile, Event event) {
                    listener.onEvent(tile, event);
                }

                @Override
                public void onComplete(TileWidget tile) {
                    // The listener's own complete flag decides which path wins: whichever comes
                    // first, the animation's completion or the timer below, calls onComplete, and
                    // the other does nothing. Every call site here passes a new listener.
                    if (!listener.isComplete()) {
                        listener.setComplete(true);
                        listener.onComplete(tile);
                    }
                }
            });
            // fallback in case the animation never reports completion
            addAction(Actions.delay(duration, new Action() {
                @Override
                public boolean act(float v) {
                    if (!listener.isComplete()) {
                        listener.setComplete(true);
                        // The timer passes a null tile; every listener in this class ignores the
                        // tile argument.
                        listener.onComplete(null);
                    }
                    return true;
                }
            }));
        }
        return duration;
    }

    @Override
    public float getForceX(float dt) {
        // The boss adds no force through this interface; both axes always return zero.
        return .0f;
    }

    @Override
    public float getForceY(float dt) {
        return .0f;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public void setInDriftSand(SandDriftWidget driftSand, boolean inDriftSand) {

    }

    @Override
    public void setRouting(Polyline poly, MapObject route, MapData mapData) {

    }

    @Override
    public boolean isDeath() {
        return isDeath;
    }

    @Override
    public boolean doAction(Rectangle lastView) {
        return true;
    }

    @Override
    public void setBossArea(Array<MapObjects> mapObjects) {
        // A rectangle goes only to the first list whose key it carries, checked in the order 炮弹,
        // 召唤, 道出. Rectangles with none of these keys, and objects that are not rectangles, are
        // skipped. If this is never called, every summon finds an empty list and places nothing.
        for (MapObjects objects : mapObjects) {
            for (int i = 0; i < objects.getCount(); i++) {
                MapObject object = objects.get(i);
                if (object instanceof RectangleMapObject) {
                    Rectangle rect = ((RectangleMapObject) object).getRectangle();

                    if (object.getProperties().containsKey("炮弹"))
                        bulletPositions.add(rect);
                    else if (object.getProperties().containsKey("召唤"))
                        monsterPositions.add(rect);
                    else if (object.getProperties().containsKey("道出"))
                        itemPositions.add(rect);
                }
            }
        }
    }

    private final MonsterBulletWidget createMonsterBulletWidget(String id) {
        // Builds the widget from the singleton config by tile id, initialises it with the shared
        // MapData and sets it to act always; createMonsterWidget follows the same steps.
        MapTiledConfig tileConfig = MapTiledConfig.getInstance();
        TiledMapTile mapTile = tileConfig.getMapTile(id);
        TileAttrMap attrMap = tileConfig.getAttrMap(id);
        MonsterBulletWidget bullet = new MonsterBulletWidget(mapTile);
        bullet.initMapAttrs(attrMap, mapTile, MapData.getInstance());
        bullet.setActionAlways(true);
        return bullet;
    }

    private final MonsterWidget createMonsterWidget(String id) {
        MapTiledConfig tileConfig = MapTiledConfig.getInstance();
        TiledMapTile mapTile = tileConfig.getMapTile(id);
        TileAttrMap attrMap = tileConfig.getAttrMap(id);
        MonsterWidget monster = new MonsterWidget(mapTile);
        monster.initMapAttrs(attrMap, mapTile, MapData.getInstance());
        monster.setActionAlways(true);
        return monster;
    }

    @Override
    public boolean onDisappear(MonsterBulletWidget monsterBullet) {
        // Every disappearing bullet from this boss sets isPlayShake; the return value is always
        // false.
        isPlayShake = true;
        return false;
    }

    @Override
    public void onDeath(MonsterWidget monster) {
        // Removal is by identity (false means ==), so summonMonsterLimit counts only living
        // monsters and a death frees a slot for the next summon.
        monsters.removeValue(monster, false);
    }
}
