/*
 * A stationary boss that wakes when the role comes near, plays its intro, and then loops forever
 * between idle and eruption animations. Each loop step starts when the previous animation
 * completes. playOnce makes sure each completion fires once, and its animationLock ends the loop
 * at death. Eruptions queue lava-ball obstacles and random items in BossWidget's lists, for the
 * logic layer to take. injury counts hits: it starts the rage at half life and sets the death flag
 * at zero. checkListener keeps rx, the role's centre x, up to date so that balls are aimed and the
 * boss faces the role.
 */
package lorvinia.pages.widgets.tiles.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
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
import lorvinia.pages.widgets.tiles.ObstacleWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

/**
     BOSS熔岩: stays in place and erupts lava balls that roll at the role. Below half life it
     rages: "kb" animations, a glowing layer and two balls per eruption.
 */
public class BossMagmaWidge extends BossWidget implements MovableWidget {

    /**
     * Orange-red tint at 20% alpha, sent through onColor when the rage starts and cleared with
     * null at death.
     */
    private static final Color RAGE_COLOR = new Color(1f, 0.3f, 0f, 0.2f);

    /**熔岩球存在时间*/
    private float lavaExistTime;
    /**
     * The role's centre x from the latest active checkListener call, used by erupt to aim; it
     * stays 0 until the boss wakes.
     */
    float rx;
    /**狂暴*/
    boolean isWilding;
    /**已播放死亡动画*/
    boolean playDeath;
    /**动画锁*/
    boolean animationLock;

    public BossMagmaWidge(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile tile, MapData mapInfo) {
        // Each value falls back to a default when the attribute is missing: 10 life, a 500
        // activation range, 3 s lava balls, a 0 item chance (so no items), and 1 to 2 items.
        TileAttr attr = tileAttrMap.getAttr("boss熔岩");
        lifeSource = attr.get("参数.生命", Integer.class, 10);
        listeningArea = attr.get("参数.激活范围", Float.class, 500f);
        lavaExistTime = attr.get("参数.熔岩球存在时间", Float.class, 3f);
        itemPercent = attr.get("道具参数.出现概率", Float.class, 0f);
        itemMinCount = attr.get("道具参数.最小数量", Integer.class, 1);
        itemMaxCount = attr.get("道具参数.最大数量", Integer.class, 2);

        this.spike = true;
        // The boss starts at full life; injury later compares life against lifeSource / 2.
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
        // A kinematic body follows only the velocity it is given, so contacts never push the boss.
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 1f, 0.1f);
        return body;
    }

    /**进入激活范围, then follows the role's x*/
    @Override
    public boolean checkListener(RoleWidget roleWidget) {
        // This replaces BossWidget's check. isActive is set at wake, before the intro, and
        // protecting covers the intro instead. The method returns false on every call.
        if (!isActive) {
            // Distance between the bottom-left corners. For example, a boss at (600, 100) and a
            // role at (200, 100) are 400 apart, which is within the 500 default, so the boss
            // wakes.
            float len = tv2.set(getX(), getY()).sub(roleWidget.getX(), roleWidget.getY()).len();
            if (len <= listeningArea) {
                isActive = true;
                startBossLogic();
            }
        } else {
            // Once the boss is awake, every call tracks the role and turns the boss toward it.
            rx = roleWidget.getX(Align.center);
            updateFacing(rx - getX(Align.center));
        }
        return false;
    }

    @Override
    protected final void startBossLogic() {
        // While protecting is set, injury ignores hits; it is cleared only when the intro
        // completes.
        protecting = true;
        playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                protecting = false;
                onBossListener.onStart();
                idle();
            }
        });
    }

    /**Attack cycle: idle, erupt, idle ...*/
    private final void idle() {
        // getPlaying switches to the "kb" animations while raging. Idle's completion calls erupt,
        // and erupt's completion calls idle again, so the cycle goes on until animationLock stops
        // playOnce from running, which leaves the last listener never completing.
        playOnce(getPlaying("daiji"), new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                erupt();
            }
        });
    }

    private final void erupt() {
        playOnce(getPlaying("gongji"), new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                SoundUtil.playSound("sounds/baozha");
                // The shake request is read and cleared by isPlayShake in BossWidget.
                isPlayShake = true;
                // The first ball rolls at the role; raging adds one rolling the other way.
                boolean roleLeft = rx < getX();
                summonLava(roleLeft);
                if (isWilding) {
                    summonLava(!roleLeft);
                }
                summonItem();
                idle();
            }
        });
    }

    /**熔岩球, a rolling stone that breaks after lavaExistTime*/
    private final void summonLava(boolean left) {
        ObstacleWidget obstacleWidget = createObstacle("52");
        // The ball starts at the boss's bottom-left corner and lasts lavaExistTime before
        // breaking.
        obstacleWidget.setPosition(getX(), getY());
        obstacleWidget.setRollingStoneListenArea(10000);
        obstacleWidget.setDisplayTime(lavaExistTime);
        obstacleWidget.setRollingStoneTorque(left ? 1000 : -1000);
        // Queued here and handed out one at a time by getSummonObstacle.
        summoningObstacles.add(obstacleWidget);
    }

    /**生成道具*/
    private final void summonItem() {
        // MathUtils.random() lies in [0, 1), so a chance of 0 never spawns items and 1 always
        // does. random(min, max) includes both ends, giving 1 or 2 items by default.
        if (MathUtils.random() < itemPercent) {
            Array<ItemWidget> items = randomItem(MathUtils.random(itemMinCount, itemMaxCount));
            for (ItemWidget item : items) {
                item.setPosition(getX(Align.center), getY());
                // Each item pops upward with a small random sideways speed.
                item.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1f);
                summoningItems.add(item);
            }
        }
    }

    @Override
    public boolean injury(TileWidget attacker, boolean death) {
        // Each accepted hit costs one life, whoever the attacker is. With lifeSource 10 the rage
        // starts at life 5 (10 / 2) and death comes at 0. With lifeSource 1, 1 / 2 is 0, so the
        // first hit kills without any rage.
        if (isActive && !protecting) {
            life--;
            if (life <= 0) {
                isDeath = true;
            } else if (!isWilding && life <= lifeSource / 2) {
                isWilding = true;
                onBossListener.onColor(RAGE_COLOR);
            }
            return isDeath;
        }
        return false;
    }

    @Override
    public void playDeath() {
        // Called every frame once dead; the victory point appears meanwhile.
        if (!playDeath) {
            // The guard turns later calls into no-ops; the tint is cleared only if the rage had
            // set it.
            playDeath = true;
            if (isWilding) {
                onBossListener.onColor(null);
            }
            SoundUtil.playSound("sounds/baozha");
            playOnce("siwang", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tileWidget) {
                }
            });
            // The lock is set after the death animation starts, so "siwang" still plays while
            // every later playOnce does nothing and returns 0.
            animationLock = true;
        }
    }

    @Override
    protected void updateFacing(float mx) {
        // Facing changes only after the boss wakes; an offset of exactly 0 keeps the current side.
        if (isActive) {
            if (mx < 0 && getFace() == Direction.right) {
                face(Direction.left);
            } else if (mx > 0 && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    @Override
    public float getForceX(float delta) {
        // The boss is stationary: it has zero forces, never moves, and ignores drift sand and
        // routing.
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
        // True for every view rectangle, so the boss acts every frame, even off screen.
        return true;
    }

    /**
     * Each listener completes once, on the animation's end or on a fallback delay of its length,
     * whichever comes first. After death nothing new plays.
     */
    @Override
    public float playOnce(String animation, final OnPlayOnceListener listener) {
        float duration = 0f;
        if (!animationLock) {
            // The wrapper and the delay below share the listener's complete flag, so whichever
            // fires first calls onComplete and the other does nothing. On the delay path the
            // tileWidget passed is null.
            duration = super.playOnce(animation, new OnPlayOnceListener() {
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

            // The fallback fires after the duration that super.playOnce returned.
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

    private final String getPlaying(String play) {
        // For example, "gongji" becomes "kbgongji" while raging.
        return isWilding ? "kb" + play : play;
    }
}
