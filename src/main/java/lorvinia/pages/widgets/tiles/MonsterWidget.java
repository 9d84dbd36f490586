/*
 * Drives a map monster backed by a Box2D body and an optional Spine skin. It reads its settings
 * from the tile's attribute map and builds a kinematic or dynamic body. Each frame, act() turns a
 * route, a fixed force vector or a movement lock into body velocity, picks the run animation,
 * keeps the body upright and reverses direction after repeated stalls. Callers report player
 * distance through checkListener (speed-up or bullet timers), hits through injury (life, lock,
 * delayed revival) and death through playDeath (animation or spin, then removal flag). Bullets
 * take two steps: a timer sets hasSummonBullet, then a caller polls it and takes the bullet from
 * getSummonBullet, which clears the flag.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Event;

import psd.lg0311.actions.TimerAction;

import lorvinia.configs.GameConfig;
import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.listeners.OnMonsterListener;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.models.Box2dRoute;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.box2d.Box2dWorld;

public class MonsterWidget extends SpineTileWidget implements MovableWidget {

    private static final String IDLE = "daiji";
    private static final String RUN = "move";
    private static final String DEATH = "siwang";
    private static final String BAOJING = "baojing";
    private static final String LAUNCH = "fashe";
    private static final String JIASI = "jiasi";
    private static final String FUHUO = "fuhuo";

    /**
     * Threshold used two ways: the smallest horizontal move that lets updateFacing turn, and the
     * largest per-frame move that act counts as a stall; being static it is shared by every
     * instance.
     */
    private static float faceFlag = 0.4f;

    protected String id;
    /**
     * Starting life, 2 when reviveable and 1 otherwise; revive() restores life to this value.
     */
    protected int lifeSource;
    protected float speed;
    /**
     * Upward velocity given on each ground contact in checkJumping; a value above zero also
     * selects gravity scale 0.2 instead of 0.5 in onCreateBody.
     */
    protected float jumping;
    /**
     * Reset to zero by moveBy when it is negative and the move has no vertical part.
     */
    protected float jumpIpulse;
    private boolean undeah;
    protected boolean spike;
    private boolean flying;
    /**
     * While set, act zeroes horizontal velocity, skips route and force movement and drops the
     * stall sample; injury sets it, while revive and playDeath (without deahMoveLock) clear it.
     */
    protected boolean moveLockX;
    //卡住时自动反向移动
    protected boolean autoReverseMoving = true;
    /**
     * Consecutive stalled frames act tolerates before calling reverseMoving.
     */
    protected int reverseCount = 10;
    private boolean reviveable;
    //原地死亡
    private boolean deahMoveLock;
    protected boolean isDeath;
    protected boolean invincible;
    protected boolean launchBullet;
    /**
     * Raised by launchBullet and consumed by getSummonBullet, so one bullet is made per raise
     * however often the flag is set.
     */
    protected boolean hasSummonBullet;
    protected boolean rotationDeath;

    // Idle,  chase,  move
    protected float listeningArea;
    protected float listeningSpeed;
    /**
     * Delay in seconds before a ChangeFaceAction flips facing after the player leaves range; zero
     * makes checkListener turn toward the player instead.
     */
    protected float changeFace;

    protected String launchBulletSkin;
    protected float launchBulletSpeed;
    protected float launchBulletInterval;

    /**
     * Velocity applied in act; only a single-axis vector moves the monster, so a diagonal or
     * all-zero force leaves the body's velocity untouched.
     */
    protected Vector2 force;
    protected float forceScale = 1.0f;
    /**
     * True only when the force came from the map; slowDown then restores the saved x instead of
     * dropping the force that speedUp created.
     */
    private boolean hasForce;

    protected boolean protecting;
    protected int life;

    /**
     * isSpeedUp guards speedUp and slowDown so each saves and restores oldSpeed and oldForceX just
     * once per chase.
     */
    private boolean isSpeedUp;
    private float oldSpeed;
    private float oldForceX;

    //蜘蛛丝
    private boolean spider;
    /**
     * Top-centre anchor captured by the first setPosition with both coordinates nonzero; draw runs
     * a line from it to the monster's centre.
     */
    private Vector2 spiderOrgin;
    private Vector2 spiderPosition;

    // 复活延时 reviveDelay > 0f
    private boolean reviving;
    private float reviveDelay;

    /**
     * Cleared 0.25 s after each set by a delayed action.
     */
    private AirWallWidget contactAirWallWidget;

    private boolean ghost;
    /**
     * Counted down in act; once below zero the ghost is flagged for removal.
     */
    private float ghostTime;//幽灵

    private MapData mapData;
    private Box2dRoute route;
    private float routeDelay;

    /**
     * Pixel position from the body; doAction may fill it before act, act fills it only when still
     * null, and act clears it at the end of every frame.
     */
    private Vector2 pos;

    boolean reverseMovingLock;

    /**
     * Previous frame's position for stall detection; x of -10000 marks a fresh sample not yet
     * taken.
     */
    private Vector2 lastPoistion;
    private int stopFrameCount;

    private Vector2 deathIpulse;

    /**
     * Vertical velocity from the most recent setInDriftSand call, applied while sandDrifts is
     * non-empty and the monster is not flying.
     */
    private float driftForce;
    Array<SandDriftWidget> sandDrifts = new Array<SandDriftWidget>(2);

    protected OnMonsterListener monsterListener;

    public MonsterWidget(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        // Fields keep their defaults when the tile lacks this attribute group.
        super.onInitAttrMap(tileAttrMap, mapTile, mapInfo);

        this.mapData = mapInfo;

        TileAttr propAttr = tileAttrMap.getAttr("怪物");

        if (propAttr != null) {
            speed = propAttr.get("移动参数.速度", Float.class, 0f);
            jumping = propAttr.get("移动参数.跳跃高度", Float.class, 0f);
            routeDelay = propAttr.get("移动参数.移动延迟", Float.class, 0f);
            undeah = propAttr.get("怪物类型.不会死亡", Boolean.class, false);
            spike = propAttr.get("怪物类型.尖刺皮肤", Boolean.class, false);
            flying = propAttr.get("怪物类型.飞行的", Boolean.class, false);
            reviveable = propAttr.get("怪物类型.可以复活", Boolean.class, false);
            reviveDelay = propAttr.get("怪物类型.复活延迟", Float.class, 0f);
            invincible = propAttr.get("怪物类型.不受伤害", Boolean.class, false);
            launchBullet = propAttr.get("怪物类型.发射炮弹", Boolean.class, false);
            spider = propAttr.get("怪物类型.蜘蛛", Boolean.class, false);
            deahMoveLock = propAttr.get("怪物类型.原地死亡", Boolean.class, false);

            listeningArea = propAttr.get("监听.范围", Float.class, 0f);
            listeningSpeed = propAttr.get("监听.移动速度", Float.class, 0f);
            changeFace = propAttr.get("监听.朝向改变", Float.class, 0f);

            launchBulletSkin = propAttr.get("子弹参数.皮肤", String.class);
            launchBulletSpeed = propAttr.get("子弹参数.移动速度", Float.class, 0f);
            launchBulletInterval = propAttr.get("子弹参数.发射间隔", Float.class, 0f);

            id = tileAttrMap.get("id", String.class, null);

            // A reviveable monster needs two non-lethal hits: 2 to 1, then 1 to 0, which sets
            // isDeath in injury.
            lifeSource = reviveable ? 2 : 1;
            life = lifeSource;
            //移动
            if (propAttr.has("移动")) {
                // A missing axis defaults to 0, so giving only x yields a horizontal walker that
                // act and reverseMoving handle.
                force = new Vector2(propAttr.get("移动.x", Float.class, 0f), propAttr.get("移动.y", Float.class, 0f));
                hasForce = true;
            }

        }
    }

    @Override
    protected void onInitTileSkin(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        // A spine entry replaces the base skin and starts the IDLE animation; without one the
        // superclass builds the skin. The offsets are read either way.
        if (tileAttrMap != null && tileAttrMap.getAttr("skin") != null) {
            TileAttr skin = tileAttrMap.getAttr("skin");
            offsetX = skin.get("位移.x", Float.class, 0f);
            offsetY = skin.get("位移.y", Float.class, 0f);

            if (skin.has("spine")) {
                SpineTileSkin skeletonSkin = new SpineTileSkin("spines/" + skin.get("spine.path", String.class));
                skeletonSkin.play(IDLE);

                this.skin = skeletonSkin;
                return;
            }
        }

        super.onInitTileSkin(tileAttrMap, mapTile, mapInfo);
    }

    /**
     * Added to the first setPosition with a nonzero offset, then zeroed so they shift the monster
     * only once.
     */
    float offsetX, offsetY;

    @Override
    protected Body onCreateBody(Collision collision) {
        Body body;
        // Flying, invincible and ghost monsters get kinematic bodies that gravity and impacts do
        // not move. ghost is read here, so it changes the body type only if set before the body is
        // built.
        if (isFlying() || isInvincible() || ghost) {
            body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.KinematicBody, 0.1f, 0.0f);
        } else {
            body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 0.1f, 0.0f);

            // Jumpers fall slowly at gravity scale 0.2; others fall at 0.5 and may rotate, which
            // the tilt correction in act limits.
            if (jumping > 0f) {
                body.setGravityScale(0.2f);
            } else {
                body.setGravityScale(0.5f);
                body.setFixedRotation(false);
            }
        }
        return body;
    }

    @Override
    protected Filter onCreateBodyFilterData() {
        // Category 8 with mask 4 makes this body collide only with fixtures whose category
        // includes bit 4 and whose mask includes bit 8; group 0 adds no override.
        Filter filter = new Filter();
        filter.groupIndex = 0;
        filter.categoryBits = 8;
        filter.maskBits = 4;
        return filter;
    }

    @Override
    public void act(float deltaTime) {
        if (body != null) {
            Vector2 velocity = body.getLinearVelocity();
            if (sandDrifts.size > 0 && !isFlying()) {
                // In sand drift, the drift force replaces the vertical speed that the lock and
                // horizontal-force branches below keep.
                velocity.y = driftForce;
            }

            if (!isDeath) {
                if (moveLockX) {
                    this.body.setLinearVelocity(0f, velocity.y);
                } else if (route != null) {
                    route.act(deltaTime, this);
                } else if (force != null) {
                    // Example: force (0, 3) sets vertical speed 3 and keeps horizontal speed;
                    // force (2, 0) with forceScale 1.5 sets horizontal speed 3 and keeps vertical
                    // speed.
                    if (force.x == 0f && force.y != 0f) {
                        this.body.setLinearVelocity(velocity.x, force.y);
                    } else if (force.y == 0f && force.x != 0f) {
                        if (forceScale != 1f) {
                            this.body.setLinearVelocity(force.x * forceScale, velocity.y);
                        } else {
                            this.body.setLinearVelocity(force.x, velocity.y);
                        }
                    }
                }
            }

            // Re-read so the animation check sees this frame's movement.
            velocity = body.getLinearVelocity();
            if (!isDeath && !moveLockX) {
                if ((velocity.x != 0f || velocity.y != 0f) && !isPlaying(RUN)) {
                    //正在移动且未播放跑的动作, 需要播放跑的动作
                    if (isMoving() && !isSpeedUp) {
                        play(RUN);
                    }

                }
            }

            // Computed only when doAction did not already supply it this frame.
            if (pos == null) {
                pos = Box2dWorld.metre2pix(body);

                this.setPosition(pos.x, pos.y, Align.bottomLeft);
            }

            //倾斜角度过大时施加反向冲量扶正
            if (!isDeath) {
                // Within ±70 degrees only the actor's rotation follows the body. Beyond that, an
                // opposing impulse pushes it back, e.g. 80 degrees gives -80/5000 = -0.016.
                float angle = body.getAngle() * MathUtils.radiansToDegrees;
                if (!(angle < 70 && angle > -70)) {
                    body.applyAngularImpulse(-angle / 5000f, true);
                }
                this.setRotation(angle);
            }

            if (ghost) {
                //幽灵
                ghostTime -= deltaTime;

                if (ghostTime < 0) {
                    shouldRemove = true;
                }

                // Ghosts face along their velocity and skip stall detection.
                updateFacing(velocity.x);
            } else if (autoReverseMoving) {
                if (moveLockX) {
                    lastPoistion = null;
                } else if (lastPoistion != null && velocity.x != 0f && !flying && Math.abs(lastPoistion.x - pos.x) < faceFlag) {
                    stopFrameCount++;

                    if (stopFrameCount >= reverseCount) {
                        reverseMoving();

                        stopFrameCount = 0;
                        lastPoistion = null;
                    }
                } else if (lastPoistion == null) {
                    // Sentinel sample; the next frame records a real position without turning.
                    lastPoistion = new Vector2(-10000f, -10000f);
                    stopFrameCount = 0;
                } else {
                    if (lastPoistion.x != -10000f) {
                        // The int cast truncates, so moves under one pixel give 0 and never turn;
                        // e.g. 100 to 101.7 gives 1, which turns a left-facing monster right.
                        int mx = (int) (pos.x - lastPoistion.x);
                        updateFacing(mx);
                    }
                    lastPoistion.set(pos.x, pos.y);
                    stopFrameCount = 0;
                }
            }
        }

        // Cleared so the next frame recomputes the position from the body.
        pos = null;

        super.act(deltaTime);
    }

    /**
     * Relaunches upward only when not already rising, on touching a map object or a plain
     * TileWidget; subclasses fail the exact class comparison.
     */
    public void checkJumping(Object obj, Contact contact) {
        if (jumping > 0f) {
            //碰撞了地面, 则跳一下
            if (obj instanceof MapObject) {
                Vector2 velocity = body.getLinearVelocity();
                if (velocity.y <= 0) {
                    body.setLinearVelocity(velocity.x, jumping);
                }
            } else if (obj.getClass().equals(TileWidget.class)) {
                Vector2 velocity = body.getLinearVelocity();
                if (velocity.y <= 0) {
                    body.setLinearVelocity(velocity.x, jumping);
                }
            }
        }
    }

    /**
     * Invincible monsters never turn; moves within ±faceFlag are a dead zone.
     */
    protected void updateFacing(float mx) {
        if (!invincible && mx != 0f) {
            if (mx < -faceFlag && getFace() == Direction.right) {
                face(Direction.left);
            } else if (mx > faceFlag && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    @Override
    public void moveBy(float deltaX, float deltaY) {
        super.moveBy(deltaX, deltaY);

        if (deltaY == 0f && jumpIpulse < 0f) {
            jumpIpulse = 0f;
        }
    }

    @Override
    public void setPosition(float x, float y) {
        // Applies the skin offset on the first call only, then zeroes it.
        if (offsetX != 0f || offsetY != 0f) {
            x += offsetX;
            y += offsetY;

            offsetX = offsetY = 0f;
        }

        super.setPosition(x, y);

        if (spider && spiderOrgin == null) {
            if (x != 0f && y != 0f) {
                this.spiderOrgin = new Vector2(getX(Align.center), getY(Align.top));
                this.spiderPosition = new Vector2();
            }
        }
    }

    /**
     * Both forces are zero because movement goes through body velocity in act.
     */
    @Override
    public float getForceX(float delta) {
        return 0f;
    }

    @Override
    public float getForceY(float delta) {
        return 0f;
    }

    @Override
    public boolean isMoving() {
        return route != null || force != null || ghost;
    }

    /**
     * A route skips to its next point; a vertical force flips y; a horizontal force flips x and
     * turns the face. A diagonal force is left unchanged.
     */
    public void reverseMoving() {
        if (route != null) {
            route.moveToNextPoint(this);
        } else if (force != null) {
            if (force.x == 0f) {
                force.y = -force.y;
            } else if (force.y == 0f) {
                force.x = -force.x;
                updateFacing(force.x);
            }
        }
    }

    /**
     * Always returns false. Distance is measured between bottom-left corners. A listening speed
     * gives chase mode; otherwise launchBullet gives turret mode. Example: area 200 and player 150
     * away gives speedUp or a bullet timer.
     */
    public boolean checkListener(RoleWidget roleWidget) {
        // move-speed
        if (listeningArea > 0f) {
            //简单的移动速度检测, 会直接影响MonsterWidget的移动速度
            if (listeningSpeed > 0f) {
                float length = tv2.set(getX(), getY()).sub(roleWidget.getX(), roleWidget.getY()).len();

                // The chase runs only while facing the player, or on every call when changeFace is
                // zero, which first turns toward the player.
                if (isFaceing(roleWidget) || changeFace == 0f) {
                    if (!isFaceing(roleWidget)) {
                        if (getFace() == Direction.right) {
                            face(Direction.left);
                        } else if (getFace() == Direction.left) {
                            face(Direction.right);
                        }
                    }

                    if (length <= listeningArea) {
                        // On first entering range, any pending flip is cancelled so the monster
                        // keeps facing the player.
                        if (!isSpeedUp) {
                            removeAction(ChangeFaceAction.class);
                        }

                        speedUp();
                    } else {
                        // Leaving range after a chase schedules one flip after changeFace seconds.
                        if (changeFace > 0f && isSpeedUp) {
                            addAction(new ChangeFaceAction(changeFace));
                        }

                        slowDown();
                    }
                }
                // launch-bullet
            } else if (launchBullet) {
                float length = tv2.set(getX(), getY()).sub(roleWidget.getX(), roleWidget.getY()).len();

                if (length <= listeningArea) {
                    if (!hasAction(LaunchBulletAction.class)) {
                        addAction(new LaunchBulletAction());
                    }
                } else if (hasAction(LaunchBulletAction.class)) {
                    removeAction(LaunchBulletAction.class);
                }
            }
        }

        return false;
    }

    /**
     * An equal x counts as not facing.
     */
    private boolean isFaceing(RoleWidget roleWidget) {
        boolean isFaceing = true;
        if (roleWidget.getX() < getX()) {
            if (getFace() != Direction.left) {
                isFaceing = false;
            }
        } else if (roleWidget.getX() > getX()) {
            if (getFace() != Direction.right) {
                isFaceing = false;
            }
        } else {
            isFaceing = false;
        }
        return isFaceing;
    }

    public boolean hasSummonBullet() {
        return hasSummonBullet;
    }

    /**
     * Returns null unless a launch is pending. The bullet gets the configured speed negated and
     * spawns 105 px left of and 10 px above the centre; LAUNCH plays once, then IDLE.
     */
    public MonsterBulletWidget getSummonBullet() {
        MonsterBulletWidget monsterBullet = null;
        if (hasSummonBullet) {
            hasSummonBullet = false;

            monsterBullet = new MonsterBulletWidget(launchBulletSkin, -launchBulletSpeed);
            monsterBullet.setPosition(getX(Align.center) - 105f, getY(Align.center) + 10f, Align.center);
            monsterBullet.initMapAttrs(null, null, null);

            SoundUtil.playSound("sounds/dapao");

            playOnce(LAUNCH, new OnPlayOnceListener() {
                @Override
                public void onEvent(TileWidget tileSprite, Event event) {

                }

                @Override
                public void onComplete(TileWidget tileSprite) {
                    play(IDLE);
                }
            });
        }

        return monsterBullet;
    }

    public final void launchBullet() {
        hasSummonBullet = true;
    }

    /**
     * Matches the exact class, so subclasses of clazz are not found.
     */
    protected final boolean hasAction(Class<?> clazz) {
        boolean isPlaying = false;
        for (Action action : getActions()) {
            if (action.getClass().equals(clazz)) {
                isPlaying = true;
                break;
            }
        }
        return isPlaying;
    }

    protected final void removeAction(Class<?> clazz) {
        for (int i = 0; i < getActions().size; i++) {
            Action action = getActions().get(i);
            if (action.getClass().equals(clazz)) {
                getActions().removeIndex(i);
            }
        }
    }

    /**
     * Saves the current speed, and without a route the force x, for slowDown(). Without a route, a
     * zero force is created if needed and its x points the way the monster faces; force.y is kept.
     */
    public final void speedUp() {
        if (!isSpeedUp) {
            isSpeedUp = true;

            oldSpeed = speed;
            this.speed = listeningSpeed;

            if (route != null) {
                route.setSpeed(speed);
            } else {
                if (force == null) {
                    force = new Vector2();
                }
                oldForceX = force.x;

                if (getFace() == Direction.left) {
                    force.x = -speed;
                } else {
                    force.x = speed;
                }
            }

            // Falls back to RUN when play(BAOJING) returns false.
            if (!play(BAOJING)) {
                if (!isPlaying(RUN)) {
                    play(RUN);
                }
            }
        }
    }

    /**
     * Undoes speedUp. Without a map force, the created force is dropped, horizontal velocity is
     * zeroed and IDLE plays.
     */
    public final void slowDown() {
        if (isSpeedUp) {
            isSpeedUp = false;

            speed = oldSpeed;

            if (route != null) {
                route.setSpeed(speed);
            } else {
                if (!hasForce) {
                    force = null;
                    Vector2 velocity = body.getLinearVelocity();
                    velocity.x = 0f;
                    body.setLinearVelocity(velocity);
                    play(IDLE);
                } else {
                    force.x = oldForceX;
                }
            }
        }
    }

    /**
     * Life, protection and the movement lock are restored only after the FUHUO animation
     * completes.
     */
    public void revive() {
        playOnce(FUHUO, new OnPlayOnceListener() {
            @Override
            public void onEvent(TileWidget tileSprite, Event event) {

            }

            @Override
            public void onComplete(TileWidget tileSprite) {
                life = lifeSource;
                reviving = false;
                protecting = false;
                moveLockX = false;
            }
        });
    }

    /**
     * Launch is 2 px/s away from the hitter, horizontally, plus 6 upward; e.g. hitter centre 50
     * and own centre 80 gives (2, 6).
     */
    protected final void initDeathInpulse(TileWidget object) {
        object.getCollision().getBoundary(tempRect);
        float ox = tempRect.x + tempRect.width / 2f;

        getCollision().getBoundary(tempRect);
        float x = tempRect.x + tempRect.width / 2f;

        deathIpulse = new Vector2();

        deathIpulse.x = ox < x ? 2f : -2f;
        deathIpulse.y = 6f;
    }

    //直接处决...
    public void forceDeath() {
        isDeath = true;
    }

    /**
     * Ghosts and invincible monsters ignore hits and return false. death=true kills outright;
     * otherwise one life is spent, given back at once when undeah is set. Returns the current
     * removal flag.
     */
    public boolean injury(TileWidget object, boolean death) {
        if (!isGhost() && !invincible) {
            initDeathInpulse(object);

            if (death) {
                isDeath = true;
            } else {
                life--;

                if (undeah) {
                    life++;
                }

                // Every non-lethal hit locks horizontal movement and blocks collisions until
                // revival or death.
                moveLockX = true;
                protecting = true;

                if (reviveable) {
                    if (life <= 0) {
                        isDeath = true;
                    }
                } else {
                    // A non-reviveable monster with a revive delay does not die at zero life but
                    // revives after the delay.
                    if (life <= 0 && reviveDelay == 0f) {
                        isDeath = true;
                    }
                }

                if (!isDeath && reviveDelay > 0f) {
                    reviving = true;

                    addAction(Actions.delay(reviveDelay, new Action() {
                        @Override
                        public boolean act(float delta) {
                            revive();
                            return true;
                        }
                    }));

                    // Protection lifts after 0.3 s unless undeah, while the lock stays until
                    // revive completes.
                    addAction(Actions.delay(0.3f, new Action() {
                        @Override
                        public boolean act(float delta) {
                            if (!undeah) {
                                protecting = false;
                            }
                            return true;
                        }
                    }));

                    playOnce(JIASI, new OnPlayOnceListener() {
                        @Override
                        public void onEvent(TileWidget tileSprite, Event event) {

                        }

                        @Override
                        public void onComplete(TileWidget tileSprite) {

                        }
                    });
                }
            }

            return shouldRemove;
        }

        return false;
    }

    /**
     * The listener is told at once, before any death animation ends.
     */
    public void playDeath() {
        if (!deahMoveLock) {
            moveLockX = false;

            // A flying kinematic body is rebuilt as a dynamic body with density 1 at the same
            // position and angle, so the corpse falls.
            if (isFlying()) {
                Vector2 position = body.getPosition();
                float angle = body.getAngle();

                doDestroy();

                if (collision.getPolygon() != null) {
                    this.body = Box2dWorld.createPolygonBody(this.collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1f, 0.0f);
                }

                this.body.setTransform(position, angle);

                body.setFixedRotation(false);
            }

            if (deathIpulse != null) {
                body.setGravityScale(0.5f);
                body.setLinearVelocity(deathIpulse.x, deathIpulse.y);
            }
        } else {
            // With deahMoveLock the body stops simulating and the corpse stays in place.
            body.setActive(false);
        }

        // A spin death reactivates the body and gives it the configured vertical speed. It rotates
        // for the configured delay, and removal is flagged once that delay ends.
        if (rotationDeath) {
            body.setActive(true);

            Vector2 velocity = body.getLinearVelocity();
            velocity.y = GameConfig.MonsterDeath.velocityY;

            body.setLinearVelocity(velocity);

            addAction(Actions.delay(GameConfig.MonsterDeath.delay, new Action() {
                @Override
                public boolean act(float delta) {
                    shouldRemove(true);
                    return true;
                }
            }));

            addAction(Actions.rotateBy(GameConfig.MonsterDeath.rotation, GameConfig.MonsterDeath.delay));
        } else {
            playOnce(DEATH, new OnPlayOnceListener() {
                @Override
                public void onEvent(TileWidget tileSprite, Event event) {

                }

                @Override
                public void onComplete(TileWidget tileSprite) {
                    shouldRemove(true);
                }
            });
        }

        if (monsterListener != null) {
            monsterListener.onDeath(this);
        }
    }

    public void rotationDeath() {
        rotationDeath = true;
    }

    public boolean isSpike() {
        return spike;
    }

    /**
     * A reviveable monster on its last life reports a hit only when the role is above its middle
     * and the role's jumpIpulse is negative; any other monster reports one unless protecting.
     */
    public boolean checkCollision(RoleWidget roleWidget) {
        if (reviveable && life == 1) {
            if (roleWidget.getY() > getY() + getHeight() / 2f) {
                if (roleWidget.getJumpIpulse() < 0f) {
                    //action-death
                    return true;
                }
            }
        } else {
            if (!protecting) {
                //action-collision
                return true;
            }
        }

        return false;
    }

    public boolean checkCollision(MovableWidget bullet) {
        if (!protecting) {
            return isCollision(bullet.getCollision());
        } else {
            return false;
        }
    }

    @Override
    public void updateCollision(MovableWidget movableWidget, TileWidget object, Direction side, boolean isPassive) {
    }

    @Override
    public void setRouting(Polyline polyline, MapObject mapObject, MapData mapData) {
        // Takes the current speed and routeDelay, so those must be set before routing.
        route = new Box2dRoute(polyline, mapObject, mapData, speed, routeDelay);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (spiderOrgin != null) {
            if (!isDeath) {
                // Draws the spider thread from the anchor to the centre while alive.
                spiderPosition.set(getX(Align.center), getY(Align.center));
                DebugUtils.draw(batch, spiderOrgin, spiderPosition, Color.WHITE, 3f);
            }
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean doAction(Rectangle viewRegion) {
        // Routed and spider monsters always report true. Others sync the actor's position to the
        // body, and store it for act, before deferring to the superclass.
        if (route != null || spider) {
            return true;
        } else {
            pos = Box2dWorld.metre2pix(body);
            this.setPosition(pos.x, pos.y, Align.bottomLeft);

            return super.doAction(viewRegion);
        }
    }

    @Override
    protected void onDrawDebug(Batch batch, float parentAlpha) {
        super.onDrawDebug(batch, parentAlpha);

        if (DebugUtils.debug) {
            if (route != null && route.getPolyline() != null) {
                tempRect.setSize(mapData.getTileWidth(), mapData.getTileHeight());
                DebugUtils.draw(batch, route.getPolyline(), Color.WHITE);

                if (route.getTo() != null) {
                    tempRect.setSize(mapData.getTileWidth(), mapData.getTileHeight());
                    tempRect.setPosition(route.getTo().x, route.getTo().y);
                    DebugUtils.draw(batch, tempRect, Color.WHITE);
                }
            }
        }
    }

    /**
     * Flips facing once when its timer fires; checkListener schedules it when a chase ends.
     */
    private final class ChangeFaceAction extends TimerAction {

        public ChangeFaceAction(float delay) {
            super(delay);
        }

        @Override
        protected boolean onTimer() {
            if (getFace() == Direction.right) {
                face(Direction.left);
            } else if (getFace() == Direction.left) {
                face(Direction.right);
            }
            return false;
        }
    }

    /**
     * Each firing only raises the summon flag; the bullet is built when a caller polls
     * getSummonBullet.
     */
    private final class LaunchBulletAction extends TimerAction {

        public LaunchBulletAction() {
            super();
        }

        @Override
        protected boolean onTimer() {
            launchBullet();
            return false;
        }
    }

    public boolean isGhost() {
        return ghost;
    }

    public void setGhost(boolean ghost) {
        this.ghost = ghost;
    }

    public void setGhostTime(float ghostTime) {
        this.ghostTime = ghostTime;
    }

    public boolean isReviveable() {
        return reviveable;
    }

    public boolean isDeath() {
        return isDeath;
    }

    /**
     * Ghosts count as flying, which also exempts them from sand drift and stall checks.
     */
    public boolean isFlying() {
        return flying || ghost;
    }

    public boolean isProtecting() {
        return protecting;
    }

    public boolean isMoveLockX() {
        return moveLockX;
    }

    public boolean isReviving() {
        return reviving;
    }

    public AirWallWidget getContactAirWallWidget() {
        return contactAirWallWidget;
    }

    public void setContactAirWallWidget(AirWallWidget contactAirWallWidget) {
        this.contactAirWallWidget = contactAirWallWidget;

        addAction(Actions.delay(0.25f, new Action() {
            @Override
            public boolean act(float delta) {
                MonsterWidget.this.contactAirWallWidget = null;
                return true;
            }
        }));
    }

    /**
     * True when the contact lies less than 0.1 body units above the body origin in local
     * coordinates.
     */
    public final boolean isFootPoint(Vector2 contactWorldPoint) {
        Vector2 contactLocalPoint = getBody().getLocalPoint(contactWorldPoint);
        if (contactLocalPoint.y < 0.1f) {
            return true;
        }
        return false;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDrift, boolean inSandDrift) {
        // The latest call's force is kept even when leaving; drift lasts while any entry remains.
        driftForce = sandDrift.getDriftForce();

        if (inSandDrift) {
            sandDrifts.add(sandDrift);
        } else {
            sandDrifts.removeValue(sandDrift, false);
        }
    }

    public boolean isInvincible() {
        return invincible;
    }

    public int getLife() {
        return life;
    }

    public int getLifeSource() {
        return lifeSource;
    }

    public void setMonsterListener(OnMonsterListener monsterListener) {
        this.monsterListener = monsterListener;
    }
}
