/*
 * A stationary boss that wakes when the role comes within range and then loops through chained
 * one-shot animations: a start sequence, a rolling-stone cast, a teleport to a random boss
 * position, then either another rolling stone or a falling-stick cast depending on whether it is
 * wilding. Hits are counted against a threshold that is re-rolled on every hit; reaching it sets
 * wilding, and the stick cast clears it. setBossArea must fill the position lists before the
 * teleport and stick casts use them. The playOnce override fires each listener's completion at
 * most once, from either the skin or a timed fallback, and after death it stops all further
 * animation callbacks, which ends the loop.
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
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Event;

import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.MonsterBulletWidget;
import lorvinia.pages.widgets.tiles.ObstacleWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

/**
     BOSS岩石
 */
public class Boss2Widge extends BossWidget implements MovableWidget {

    /**
     * Rectangles from map objects carrying the "石锥" key, filled by setBossArea; each stick cast
     * picks from these.
     */
    Array<Rectangle> stickPositions = new Array<>();
    Array<Rectangle> bossPositions = new Array<>();
    /**
     * Scratch copy of stickPositions, emptied one entry at a time during a stick cast so no spot
     * is used twice in one cast.
     */
    Array<Rectangle> sticksPois = new Array<>();

    /**
     * rx holds the role's center x, refreshed on every checkListener call once active, and decides
     * which way the rolling stone is spun.
     */
    float rx, sightingY;
    int jumpingCount;

    /**导致进入狂暴的受伤次数*/
    int injuryCount;
    int wildingJumpingCount;

    /**
     * Inclusive bounds for MathUtils.random(int, int); when min and max are both 0, each roll is
     * 0.
     */
    private int wildActiveMinCount;
    private int wildActiveMaxCount;
    private int spellStickMinCount;
    private int spellStickMaxCount;
    /**狂暴*/
    boolean isWilding;
    /**休息*/
    boolean isResting;
    /**
     * Counts down by delta each frame while isResting; resting ends once it drops below zero.
     */
    float restTimerCounter;
    /**已播放死亡动画*/
    boolean playDeath;
    /**动画锁*/
    boolean animationLock;

    /**滚石存在时间*/
    private float rollingStoneExistTime;
    boolean isShowArrow;

    public Boss2Widge(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile tile, MapData mapInfo) {

        // Each read passes a default as its third argument, so a missing key still yields a value.
        TileAttr attr = tileAttrMap.getAttr("boss岩石");
        {
            //参数
            lifeSource = attr.get("参数.生命", Integer.class, 10);
            listeningArea = attr.get("参数.激活范围", Float.class, 500f);
            rollingStoneExistTime = attr.get("参数.滚石存在时间", Float.class, 3f);
            {
                //道具参数
                itemPercent = attr.get("道具参数.出现概率", Float.class, 0f);
                itemMinCount = attr.get("道具参数.最小数量", Integer.class, 1);
                itemMaxCount = attr.get("道具参数.最大数量", Integer.class, 2);
            }

            //狂暴参数
            {
                // With the defaults of 0 and 0 the threshold is always 0, so injury sets wilding
                // on every hit.
                wildActiveMinCount = attr.get("狂暴参数.激活最小次数", Integer.class, 0);
                wildActiveMaxCount = attr.get("狂暴参数.激活最大次数", Integer.class, 0);
            }

            //石锥参数
            {
                // With the defaults of 0 and 0 a stick cast places no sticks.
                spellStickMinCount = attr.get("石锥参数.最小数量", Integer.class, 0);
                spellStickMaxCount = attr.get("石锥参数.最大数量", Integer.class, 0);
            }
        }

        this.spike = true;
        // Runs after lifeSource is read, so the boss starts at full life.
        life = lifeSource;
    }

    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile tile, MapData mapInfo) {
        super.onInitTileSkin(tileAttrMap, tile, mapInfo);

        ((SpineTileSkin) getSkin()).play("daiji");
        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        // Built as a kinematic body, so in this class it is moved only by setTransform during a
        // teleport.
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 1f, 0.1f);
        if (jumping > 0) {
            //下落速度
            body.setGravityScale(0.2f);
        }
        return body;
    }

    /**进入激活范围*/
    @Override
    public boolean checkListener(RoleWidget roleWidget) {
        if (!isActive) {
            // Measured between the two widgets' x/y positions, not their centers; with the default
            // range of 500 a gap of 300 by 400 (length 500) activates the boss. startBossLogic
            // runs only on this transition, since isActive stays true afterwards.
            float len = tv2.set(getX(), getY()).sub(roleWidget.getX(), roleWidget.getY()).len();
            if (len <= listeningArea) {
                isActive = true;
                startBossLogic();
            }
        } else {
            rx = roleWidget.getX(Align.center);
        }

        // Always returns false, whether or not the boss was just activated.
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        //休息
        if (isResting) {
            // The decrement and the test share one expression, so the timer drops every frame it
            // is resting.
            if ((restTimerCounter -= delta) < 0) {
                isResting = false;
            }
        }

    }

    @Override
    public boolean isShowArrow() {
        return isShowArrow;
    }

    @Override
    public boolean isPlayShake() {
        boolean shake = false;
        // One-shot flag: the first call after isPlayShake is raised returns true and lowers it, so
        // each raise yields one shake.
        if (isPlayShake) {
            isPlayShake = false;
            shake = true;
        }
        return shake;
    }

    /**召唤滚石*/
    private final void spellRollingStone() {
        if (isActive) {

            SoundUtil.playSound("sounds/yanshishengqi");

            // The attack animation name gets the wilding prefix through getPlaying; the obstacle
            // is only spawned once that animation completes.
            playOnce(getPlaying("gongji"), new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tileWidget) {

                    ObstacleWidget obstacleWidget = createObstacle("52");
                    obstacleWidget.setPosition(getX(), getY());
                    obstacleWidget.setRollingStoneListenArea(10000);
                    obstacleWidget.setDisplayTime(rollingStoneExistTime);
                    // If the role is left of the boss's x the torque is +1000, otherwise -1000, so
                    // the stone's spin depends on the role's side.
                    if (rx < getX()) {
                        obstacleWidget.setRollingStoneTorque(1000);
                    } else {
                        obstacleWidget.setRollingStoneTorque(-1000);
                    }
                    summoningObstacles.add(obstacleWidget);

                    // Ends the cast by idling and then teleporting, which keeps the attack loop
                    // going.
                    playOnce("daiji", new OnPlayOnceListener() {
                        @Override
                        public void onComplete(TileWidget tileWidget) {
                            spellTeleport();
                        }
                    });

                }
            });
        }
    }

    /**石锥*/
    private final void spellStickStone() {
        if (isActive) {

            // Timed separately from the animation, so the sound plays 0.3 seconds in, whatever the
            // animation length.
            addAction(Actions.delay(0.3f, new Action() {
                @Override
                public boolean act(float delta) {
                    SoundUtil.playSound("sounds/b2_beat_ground");
                    return true;
                }
            }));

            playOnce("shifa", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tileWidget) {

                    // Wilding ends when the stick animation completes, so the next teleport falls
                    // back to the rolling stone unless injuries set it again.
                    isWilding = false;

                    //放置石锥
                    // No more sticks than there are stick positions to put them in.
                    int stickCount = Math.min(MathUtils.random(spellStickMinCount, spellStickMaxCount), stickPositions.size);

                    sticksPois.clear();
                    sticksPois.addAll(stickPositions);
                    for (int i = 0; i < stickCount; i++) {

                        ObstacleWidget obstacleWidget = createObstacle("54");

                        // The upper bound is inclusive, so any remaining index can be picked, and
                        // removeIndex keeps the chosen spots distinct.
                        int index = MathUtils.random(sticksPois.size - 1);
                        Rectangle r = sticksPois.removeIndex(index);
                        obstacleWidget.setPosition(r.x, r.y);

                        // The stick is dropped right away and is not reset afterwards.
                        obstacleWidget.dropFallingStone();
                        obstacleWidget.setResetFallingStone(false);
                        summoningObstacles.add(obstacleWidget);

                    }

                    addAction(Actions.delay(0.1f, new Action() {
                        @Override
                        public boolean act(float delta) {
                            SoundUtil.playSound("sounds/b2_laugh");
                            return true;
                        }
                    }));
                    playOnce("win", new OnPlayOnceListener() {
                        @Override
                        public void onComplete(TileWidget tileWidget) {
                            playOnce("daiji", new OnPlayOnceListener() {
                                @Override
                                public void onComplete(TileWidget tileWidget) {
                                    spellTeleport();
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    /**瞬移*/
    private final void spellTeleport() {
        if (isActive) {

            // Stays true through the vanish and reappear animations, so injury ignores hits during
            // a teleport.
            protecting = true;

            addAction(Actions.delay(0.7f, new Action() {
                @Override
                public boolean act(float delta) {
                    SoundUtil.playSound("sounds/b2_move");
                    return true;
                }
            }));

            playOnce(getPlaying("xiaoshi"), new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tileWidget) {

                    // Any stored position can be picked, including the current one. The
                    // rectangle's corner is converted from pixels to metres before being set on
                    // the body.
                    Rectangle bossPosition = bossPositions.random();
                    Vector2 v2 = new Vector2(bossPosition.x, bossPosition.y);
                    Box2dWorld.pix2metre(v2);
                    body.setTransform(v2, 0);

                    playOnce(getPlaying("chuxian"), new OnPlayOnceListener() {
                        @Override
                        public void onComplete(TileWidget tileWidget) {
                            protecting = false;
                            // Wilding decides the next cast: sticks if set, otherwise a rolling
                            // stone.
                            if (isWilding) {
                                spellStickStone();
                            } else {
                                spellRollingStone();
                            }
                        }
                    });

                }
            });

            // Runs as soon as the teleport starts, not after its animations finish.
            summonItem();
        }
    }

    /**生成道具*/
    private final void summonItem() {
        // MathUtils.random() is below 1, so a chance of 0 never drops items and a chance of 1
        // always does.
        if (MathUtils.random() < itemPercent) {
            int count = MathUtils.random(itemMinCount, itemMaxCount);
            Array<ItemWidget> items = randomItem(count);
            for (ItemWidget item : items) {
                item.setPosition(getX(Align.center), getY());
                // Each item starts at the boss's bottom center, pushed up with a small random
                // sideways speed.
                item.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1f);
                summoningItems.add(item);
            }
        }
    }

    @Override
    public MonsterBulletWidget getSummonBullet() {
        return super.getSummonBullet();
    }

    @Override
    public boolean injury(TileWidget attacker, boolean death) {
        // Hits while protecting are ignored and report no death.
        if (!protecting) {

            life--;
            if (life <= 0) {
                isDeath = true;
            }

            injuryCount++;
            // The threshold is re-rolled on every hit. With bounds 3 and 5, a third hit that rolls
            // 3 sets wilding and resets the count, while a roll of 4 or 5 does not. If wilding is
            // already set and the count is below the threshold, the count is reset so those hits
            // do not add up.
            int wildActiveCount = MathUtils.random(wildActiveMinCount, wildActiveMaxCount);
            if (injuryCount >= wildActiveCount) {
                injuryCount = 0;
                isWilding = true;
            } else if (isWilding) {
                //狂暴下不进入次数计算
                injuryCount = 0;
            }

            return isDeath;
        }

        return false;
    }

    @Override
    public void playDeath() {
        // The flag makes this run only once, however often death is reported.
        if (!playDeath) {
            playDeath = true;

            addAction(Actions.delay(0.3f, new Action() {
                @Override
                public boolean act(float delta) {
                    SoundUtil.playSound("sounds/b2_broken");
                    return true;
                }
            }));
            playOnce("siwang", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tileWidget) {
                }
            });

            //动画锁
            animationLock = true;
        }
    }

    @Override
    protected void updateFacing(float mx) {
        // Facing never changes while invincible or inactive, or when mx is exactly 0.
        if (!invincible && isActive) {
            if (mx < 0 && getFace() == Direction.right) {
                face(Direction.left);
            } else if (mx > 0 && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    @Override
    public float getForceX(float delta) {
        // Both forces are 0, so the boss never moves by force; it changes place only by teleport.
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

    @Override
    public void setInDriftSand(SandDriftWidget sandDrift, boolean inDriftSand) {

    }

    @Override
    public void setRouting(Polyline routing, MapObject routingObject, MapData mapData) {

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
     * 设置BOSS活动区域
     */
    @Override
    public void setBossArea(Array<MapObjects> mapObjectsArray) {

        for (MapObjects mapObjects : mapObjectsArray) {
            for (int i = 0; i < mapObjects.getCount(); i++) {
                MapObject mapObject = mapObjects.get(i);
                // Only rectangle objects count. An object with both keys goes only to
                // bossPositions because that key is checked first. The lists are never cleared, so
                // repeated calls add to them.
                if (mapObject instanceof RectangleMapObject) {
                    Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
                    //BOSS位置
                    if (mapObject.getProperties().containsKey("BOS位置")) {
                        bossPositions.add(rectangle);
                    } else if (mapObject.getProperties().containsKey("石锥")) {
                        stickPositions.add(rectangle);
                    }
                }
            }
        }

    }

    @Override
    protected final void startBossLogic() {

        // Called once, from checkListener, when the boss activates. It plays the opening, notifies
        // onBossListener, idles, then starts the first rolling stone.
        addAction(Actions.delay(0.5f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b2_open");
                return true;
            }
        }));
        playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                onBossListener.onStart();

                playOnce("daiji", new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        spellRollingStone();
                    }
                });
            }
        });
    }

    @Override
    public boolean play(String animation) {
        return super.play(animation);
    }

    @Override
    public float playOnce(String animation, final OnPlayOnceListener listener) {
        float duration;
        // After death, callers get a zero duration and their listener is never called.
        if (animationLock) {
            duration = 0f;
        } else {
            duration = super.playOnce(animation, new OnPlayOnceListener() {
                @Override
                public void onEvent(TileWidget tileWidget, Event event) {
                    listener.onEvent(tileWidget, event);
                }

                @Override
                public void onComplete(TileWidget tileWidget) {
                    // The skin callback and the timed fallback below share the listener's complete
                    // flag, so whichever fires first runs onComplete and the other does nothing. A
                    // listener that is already complete never fires again.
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
                        // The fallback passes null for the widget, so onComplete bodies here do
                        // not rely on that argument.
                        listener.onComplete(null);
                    }
                    return true;
                }
            }));
        }
        return duration;
    }

    private final String getPlaying(String play) {
        // Adds the "kb" prefix while wilding, so "xiaoshi" becomes "kbxiaoshi"; names passed
        // straight to playOnce keep their plain form.
        return isWilding ? "kb" + play : play;
    }

}
