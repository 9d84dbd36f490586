/*
 * A boss enemy that wakes when a role comes within its listening distance, plays an intro and then
 * loops through jumps driven by setting its Box2D body's velocity. A contact ends each jump
 * through checkJumping and landing, and the landing animation's completion picks what comes next:
 * enter wild mode, rest, leave wild mode or jump again. Hits counted in injury request wild mode.
 * In that mode jumps go straight up, and checkListener moves the body over the role once it is
 * high enough, then drops it. The flags isJumping, isWilding, isResting, isChangeWilding and
 * isSighting carry this state between the physics callbacks, act and the animation listeners.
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
import com.badlogic.gdx.physics.box2d.WorldManifold;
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
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.skins.SpineTileSkin;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.box2d.Box2dWorld;

public class BossMushroomWidge extends BossWidget implements MovableWidget {
    /**
     * Seconds that playKuangbao waits before playing its sound.
     */
    float time = 2.1f;
    /**
     * Rectangles gathered by setBossArea; checkListener clamps the drop x into them.
     */
    Array<Rectangle> area = new Array<>();
    /**
     * While set, getPlaying adds the "kb" prefix to animation names and jumps go straight up.
     */
    boolean isWilding;
    /**
     * Set by jump and cleared by landing; it blocks a second jump and tells checkJumping whether a
     * contact is a landing.
     */
    boolean isJumping;
    //是否等待复位
    boolean isResting;
    // 狂暴冲量
    private float wildImpulse;
    // 狂暴时，跳跃次数范围
    private int wildJumpMinCount, wildJumpMaxCount;
    /**
     * Jumps made in wild mode. Each landing compares this against a fresh random count between the
     * min and max.
     */
    int wildingJumpingCount;
    // 转化狂暴状态需要受到的伤害
    private int wildActiveCount;
    /**
     * Hits since the last reset; reaching wildActiveCount requests wild mode.
     */
    int injuryCount;
    // 休息时间计时
    float restTimerCounter;
    // 进入休息状态需要的跳跃次数
    private int restActiveCount;
    // 复原时间
    private float restTime;
    /**
     * Normal jumps since the last rest. A rest starts only once this exceeds restActiveCount, so
     * with 5 the rest follows the sixth jump.
     */
    int jumpingCount;
    /**
     * Horizontal force saved at landing and reused by the next jump; zero means fall back to
     * speed.
     */
    float oldSpeed;
    boolean isShowArrow;
    /**
     * Pending switch to wild mode, used up at the next landing or when a rest ends.
     */
    boolean isChangeWilding;
    /**
     * True from a wild jump's launch until checkListener drops the body; sightingY holds the
     * launch height.
     */
    boolean isSighting;
    float sightingY;

    public BossMushroomWidge(TiledMapTile tiledMapTile) {
        super(tiledMapTile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap attrMap, TiledMapTile tile, MapData mapData) {
        TileAttr attr = attrMap.getAttr("boss蘑菇");
        lifeSource = attr.get("参数.生命", Integer.class, 10);
        speed = -attr.get("参数.速度", Float.class, 0f);
        listeningArea = attr.get("参数.激活范围", Float.class, 400f);
        jumping = attr.get("跳跃参数.跳跃冲量", Float.class, 3f);
        wildImpulse = attr.get("狂暴参数.跳跃冲量", Float.class, 5f);
        wildJumpMinCount = attr.get("狂暴参数.最小次数", Integer.class, 1);
        wildJumpMaxCount = attr.get("狂暴参数.最大次数", Integer.class, 2);
        wildActiveCount = attr.get("狂暴参数.激活次数", Integer.class, 2);
        restActiveCount = attr.get("休息参数.激活次数", Integer.class, 5);
        restTime = attr.get("休息参数.休息时间", Float.class, 5f);
        itemPercent = attr.get("道具参数.出现概率", Float.class, 0f);
        itemMinCount = attr.get("道具参数.最小数量", Integer.class, 1);
        itemMaxCount = attr.get("道具参数.最大数量", Integer.class, 2);
        reverseCount = 5;
        spike = true;
        life = lifeSource;
        force = new Vector2(0, 0);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap attrMap, TiledMapTile tile, MapData mapData) {
        // The superclass call comes first so the skin exists before it is cast to SpineTileSkin.
        super.onInitTileSkin(attrMap, tile, mapData);
        ((SpineTileSkin) getSkin()).play("daiji");
        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody, 1, 0.1f);
        // Only a boss that can jump gets gravity scaled to 0.2, which gives a slower, longer arc
        // for a given impulse.
        if (jumping > 0) {
            body.setGravityScale(0.2f);
        }
        return body;
    }

    @Override
    public boolean checkListener(RoleWidget roleWidget) {
        if (!isActive) {
            float len = tv2.set(getX(), getY()).sub(roleWidget.getX(), roleWidget.getY()).len();
            if (len <= listeningArea) {
                isActive = true;
                startBossLogic();
            }
        } else if (isSighting) {
            // A wild jump counts as high enough once the boss is more than 720 px above its launch
            // height.
            if (getY() - sightingY > 720f) {
                isSighting = false;
                Vector2 v2 = Box2dWorld.metre2pix(body);
                // Only x is replaced, by the role's x in pixels plus up to 50 px of random offset;
                // the body's current y is kept.
                v2.x = Box2dWorld.metre2pix(roleWidget.getBody().getPosition().x);
                v2.x = v2.x + MathUtils.random(-50f, 50f);
                // Each rectangle clamps x in turn. With one area spanning x 40..1040, a target of
                // 1075 becomes 1040.
                for (Rectangle rectangle : area) {
                    if (v2.x < rectangle.x) {
                        v2.x = rectangle.x;
                    } else if (v2.x > rectangle.x + rectangle.width) {
                        v2.x = rectangle.x + rectangle.width;
                    }
                }
                // The position goes back to metres for Box2D, and a downward velocity starts the
                // drop at once.
                body.setTransform(Box2dWorld.pix2metre(v2), 0);
                body.setLinearVelocity(0, -10);
                // The action returns true, so it runs once on the next act and shows the arrow
                // after the drop has begun.
                addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        isShowArrow = true;
                        return true;
                    }
                });
            }
        }
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isResting) {
            // Rest ends only when the counter goes below zero, so a timer that injury sets to zero
            // ends on the next frame.
            restTimerCounter -= delta;
            if (restTimerCounter < 0) {
                isResting = false;
                if (isChangeWilding) {
                    isChangeWilding = false;
                    playKuangbao();
                } else {
                    jump();
                }
            }
        } else if (isJumping) {
            // While the float animation, or its wild variant, is playing and the body has begun to
            // fall, the landing animation is played.
            if (isPlaying(getPlaying("fukong"))) {
                Vector2 v2 = body.getLinearVelocity();
                if (v2.y < 0) {
                    playOnce(getPlaying("luodi"), new OnPlayOnceListener() {
                        @Override
                        public void onEvent(TileWidget tileWidget, Event event) {

                        }


                        @Override
                        public void onComplete(TileWidget tileWidget) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void checkJumping(Object o, Contact contact) {
        // Each contact point is passed to metre2pix before it is compared in pixels. A point more
        // than 20 px above the boss's y is treated as a side or ceiling hit, and it reverses the
        // horizontal force instead of landing.
        WorldManifold worldManifold = contact.getWorldManifold();
        for (int j = 0; j < worldManifold.getNumberOfContactPoints(); j++) {
            Vector2 v2 = worldManifold.getPoints()[j];
            Box2dWorld.metre2pix(v2);
            if (v2.y > getY() + 20) {
                reverseMoving();
                return;
            }
        }

        // A ground contact while not jumping, such as the first touch after spawning, starts a
        // jump.
        if (!landing()) {
            jump();
        }
    }

    @Override
    public boolean isShowArrow() {
        return isShowArrow;
    }

    @Override
    public boolean isPlayShake() {
        boolean result = false;
        if (isPlayShake) {
            isPlayShake = false;
            result = true;
        }
        return result;
    }

    /**
     * Returns true only if a jump was in progress. force.x, possibly flipped by reverseMoving, is
     * saved into oldSpeed so the next jump keeps that direction.
     */
    private final boolean landing() {
        boolean result = true;
        if (isJumping) {
            isShowArrow = false;
            isJumping = false;
            oldSpeed = force.x;
            force.set(0, 0);
            body.setLinearVelocity(0, 0);
            SoundUtil.playSound("sounds/moguluo");
            playOnce(getPlaying("tanqi"), new OnPlayOnceListener() {

                @Override
                public void onEvent(TileWidget tileWidget, Event event) {

                }

                @Override
                public void onComplete(TileWidget tileWidget) {
                    body.setLinearVelocity(0, 0);
                    // Next steps in priority order: pending wild mode, rest, leave wild mode, jump
                    // again. With min 1 and max 2, a count of 2 ends wild mode only if the roll is
                    // 1, while 3 always ends it. summonItem runs after every branch.
                    if (isChangeWilding) {
                        isChangeWilding = false;
                        playKuangbao();
                    } else if (jumpingCount > restActiveCount) {
                        jumpingCount = 0;
                        play("daiji");
                        isResting = true;
                        restTimerCounter = restTime;
                    } else if (wildingJumpingCount > MathUtils.random(wildJumpMinCount, wildJumpMaxCount)) {
                        wildingJumpingCount = 0;
                        isWilding = false;
                        playOnce(getPlaying("daiji"), new OnPlayOnceListener() {
                            @Override
                            public void onComplete(TileWidget tileWidget) {
                                jump();
                            }
                        });
                    } else {
                        jump();
                    }
                    summonItem();
                }
            });
            // The screen shake is requested only for wild landings.
            if (isWilding) {
                isPlayShake = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    private final void summonItem() {
        // itemPercent is a probability, so 0.3 drops items on about 30% of landings. Items start
        // at the boss's bottom centre with a small random sideways velocity.
        if (MathUtils.random() < itemPercent) {
            Array<ItemWidget> items = randomItem(MathUtils.random(itemMinCount, itemMaxCount));
            for (ItemWidget item : items) {
                item.setPosition(getX(Align.center), getY());
                item.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1);
                summoningItems.add(item);
            }
        }
    }

    /**
     * 跳跃
     */
    private final void jump() {
        // Needs an active boss, a positive jump impulse and no jump already in progress, so
        // repeated contacts cannot stack jumps.
        if (isActive && jumping > 0 && !isJumping) {
            isJumping = true;
            // Each jump counts toward a rest, or while wild toward leaving wild mode.
            if (!isWilding) {
                jumpingCount++;
            } else {
                wildingJumpingCount++;
            }
            playOnce(getPlaying("qitiao"), new OnPlayOnceListener() {

                @Override
                public void onEvent(TileWidget tileWidget, Event event) {

                }


                @Override
                public void onComplete(TileWidget tileWidget) {
                    // If no force was saved, the configured speed is used. If that is also zero,
                    // the jump has no horizontal push.
                    if (oldSpeed == 0) {
                        oldSpeed = speed;
                    }
                    force.set(oldSpeed, 0);
                    Vector2 v2 = body.getLinearVelocity();
                    // A wild jump is purely vertical with no horizontal force. Only its first
                    // launch records sightingY, so checkListener measures from there.
                    if (isWilding) {
                        body.setLinearVelocity(0, wildImpulse);
                        force.set(0, 0);
                        if (!isSighting) {
                            isSighting = true;
                            sightingY = getY();
                        }
                    } else {
                        // A normal jump keeps the current x velocity and replaces y with the jump
                        // impulse.
                        body.setLinearVelocity(v2.x, jumping);
                    }
                    playOnce(getPlaying("fukong"), new OnPlayOnceListener() {
                        @Override
                        public void onEvent(TileWidget tileWidget, Event event) {

                        }


                        @Override
                        public void onComplete(TileWidget tileWidget) {
                        }
                    });
                }
            });

        }
    }

    @Override
    public boolean injury(TileWidget tileWidget, boolean death) {
        // Returns whether the boss died. Two hits with wildActiveCount 2 request wild mode and
        // reset the jump count, and a running rest is cut short. While wild, hits reset the
        // counter, so they never build up toward another request.
        life--;
        if (life <= 0) {
            isDeath = true;
        }
        injuryCount++;
        if (injuryCount >= wildActiveCount) {
            injuryCount = 0;
            if (!isWilding) {
                isChangeWilding = true;
                jumpingCount = 0;
                if (isResting) {
                    restTimerCounter = 0;
                }
            }
        } else if (isWilding) {
            injuryCount = 0;
        }
        return isDeath;
    }

    public void playKuangbao() {
        // The flag is set before the animation plays, yet "kuangbao" is passed as is, without the
        // "kb" prefix. Once it completes, the next jump is already a wild one.
        isWilding = true;
        addAction(Actions.delay(time, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/mogukb");
                return true;
            }
        }));
        playOnce("kuangbao", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget tileWidget) {
                jump();
            }
        });
    }

    /**
     * playDeath stops the death sequence from repeating. animationLock blocks every later
     * playOnce, while play is not blocked, so the looping death animation still runs.
     */
    boolean playDeath, animationLock;

    @Override
    public void playDeath() {
        if (!playDeath) {
            // The lock is set only after "siwang" has started, so that one-shot still plays.
            playDeath = true;
            SoundUtil.playSound("sounds/bosove");
            playOnce("siwang", new OnPlayOnceListener() {
                @Override
                public void onComplete(TileWidget tileWidget) {
                    play("siwang");
                }
            });
            animationLock = true;
            // Velocity is zeroed only once, guarded by stop.
            if (body != null) {
                if (!stop) {
                    stop = true;
                    body.setLinearVelocity(0, 0);
                }
            }
        }
    }

    @Override
    protected void updateFacing(float mx) {
        // Facing does not change while invincible or inactive. An mx of zero keeps the current
        // facing.
        if (invincible || !isActive) {
            return;
        }
        if (mx < 0 && getFace() == Direction.right) {
            face(Direction.left);
        } else if (mx > 0 && getFace() == Direction.left) {
            face(Direction.right);
        }
    }

    boolean stop = false;

    @Override
    public boolean isMoving() {
        return false;
    }


    @Override
    public float getForceY(float delta) {
        return 0;
    }

    @Override
    public boolean isDeath() {
        return isDeath;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDriftWidget, boolean inDriftSand) {

    }

    @Override
    public boolean doAction(Rectangle view) {
        return true;
    }

    @Override
    public void reverseMoving() {
        if (force != null) {
            force.x = -force.x;
        }
    }

    /**
     * 主动触发Boss逻辑入口
     */
    @Override
    public final void startBossLogic() {
        // Runs the intro animation, notifies the boss listener, plays idle once and then makes the
        // first jump. isActive is already true here, so jump's guard passes.
        playOnce("kaishi", new OnPlayOnceListener() {

            @Override
            public void onComplete(TileWidget tileWidget) {
                onBossListener.onStart();
                playOnce(getPlaying("daiji"), new OnPlayOnceListener() {
                    @Override
                    public void onComplete(TileWidget tileWidget) {
                        jump();
                    }
                });
            }
        });
    }

    @Override
    public void setRouting(Polyline path, MapObject mapObject, MapData mapData) {
    }

    @Override
    public float getForceX(float delta) {
        return 0;
    }

    @Override
    public void setBossArea(Array<MapObjects> areaLayers) {
        for (MapObjects objectLayer : areaLayers) {
            for (int i = 0; i < objectLayer.getCount(); i++) {
                MapObject mapObject = objectLayer.get(i);
                if (mapObject instanceof RectangleMapObject) {
                    Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
                    area.add(rectangle);
                }
            }
        }
    }

    @Override
    public boolean play(String animationName) {
        return super.play(animationName);
    }

    @Override
    public float playOnce(String animationName, final OnPlayOnceListener listener) {
        float duration = 0;
        if (!animationLock) {
            duration = super.playOnce(animationName, new OnPlayOnceListener() {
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

    private final String getPlaying(String animationName) {
        // In wild mode "qitiao" becomes "kbqitiao"; otherwise the name is unchanged.
        return isWilding ? "kb" + animationName : animationName;
    }
}
