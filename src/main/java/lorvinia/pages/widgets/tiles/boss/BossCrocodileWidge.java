/*
 * Runs a crocodile boss that stays still until the role comes within a radius. It then loops
 * through idle, charge-up and horizontal rush states, each step started from the completion
 * callback of a one-shot animation. A contact point well above its feet stops a normal rush with a
 * stun and a turn-around, while an enraged rush only turns around. Hits count only while it is not
 * invincible, and after a random number of hits it switches to an enraged mode with "kb"-prefixed
 * animations and wildSpeed for wildTime seconds. The overridden playOnce makes sure each listener
 * completes once, and stops all one-shot animations after death.
 */
package lorvinia.pages.widgets.tiles.boss;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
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

import psd.lg0311.actions.TimerAction;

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

public class BossCrocodileWidge extends BossWidget implements MovableWidget {

    float oldSpeed;
    /**
     * Cooldown in seconds, counted down in act and set to 0.5 after a hit reaction, so one lasting
     * contact does not flip or stun the boss again on every frame.
     */
    float faceTime;

    private float wildSpeed;
    private int wildMinCount;
    private int wildMaxCount;
    private float wildTime;

    /**
     * True while enraged; it changes the rush force in updateForce and the animation names in
     * getPlaying, and rush's timer clears it.
     */
    boolean isWilding;
    /**
     * Set by injury when rage starts, so the next idle plays the transform animation once before
     * charging.
     */
    boolean isChangeWilding;
    boolean isJumping;
    /**
     * Hits since the last rage check; it is reset when rage starts and on every hit taken while
     * already enraged.
     */
    int injuryCount;
    /**
     * True during prepare and rush; injury ignores hits and updateFacing keeps the current face
     * while it is set.
     */
    boolean invincible;

    public BossCrocodileWidge(TiledMapTile tile) {
        super(tile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap attrMap, TiledMapTile tile, MapData data) {
        // Each value falls back to the given default when the attribute is missing, so with both
        // rage counts at 0 the first damaging hit starts rage (1 >= 0).
        TileAttr attr = attrMap.getAttr("boss鳄鱼");
        lifeSource = attr.get("参数.生命", Integer.class, 10);
        speed = attr.get("参数.速度", Float.class, 0.0f);
        listeningArea = attr.get("参数.激活范围", Float.class, 400.0f);
        itemPercent = attr.get("道具参数.出现概率", Float.class, 0.0f);
        itemMinCount = attr.get("道具参数.最小数量", Integer.class, 1);
        itemMaxCount = attr.get("道具参数.最大数量", Integer.class, 2);
        wildSpeed = attr.get("狂暴参数.狂暴速度", Float.class, 0.0f);
        wildMinCount = attr.get("狂暴参数.激活最小次数", Integer.class, 0);
        wildMaxCount = attr.get("狂暴参数.激活最大次数", Integer.class, 0);
        wildTime = attr.get("狂暴参数.持续时间", Float.class, 0.0f);

        reverseCount = 5;
        spike = true;
        life = lifeSource;
        autoReverseMoving = false;
        force = new Vector2(0, 0);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap attrMap, TiledMapTile tile, MapData data) {
        super.onInitTileSkin(attrMap, tile, data);
        ((SpineTileSkin) getSkin()).play("daiji");
        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        body = Box2dWorld.createPolygonBody(collision.getPolygon(), BodyDef.BodyType.DynamicBody,
          1, 0.1f, 0.1f);
        // Lowers gravity on the body only when jumping is positive.
        if (jumping > 0) {
            body.setGravityScale(0.2f);
        }
        return body;
    }

    @Override
    public boolean checkListener(RoleWidget role) {
        // Activates at most once, when the role is within listeningArea pixels. It always returns
        // false.
        if (!isActive) {
            float distance = tv2.set(getX(), getY()).sub(role.getX(), role.getY()).len();
            if (distance <= listeningArea) {
                isActive = true;
                startBossLogic();
            }
        }
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (faceTime > 0) {
            faceTime -= delta;
        }
    }

    @Override
    public void checkJumping(Object target, Contact contact) {
        boolean isHit = false;
        WorldManifold collide = contact.getWorldManifold();
        // Contact points are turned into pixels, and only points more than 20 px above the boss's
        // bottom count as a hit. With getY() at 100, a floor point at 115 is ignored and a wall
        // point at 130 counts.
        for (int i = 0; i < collide.getNumberOfContactPoints(); i++) {
            Vector2 v = collide.getPoints()[i];
            Box2dWorld.metre2pix(v);
            if (v.y > getY() + 20) {
                isHit = true;
            }
        }
        if (isHit) {
            if (isWilding) {
                if (faceTime <= 0) {
                    if (getFace() == Direction.left) {
                        face(Direction.right);
                    } else {
                        face(Direction.left);
                    }
                    updateForce();
                    faceTime = 0.5f;
                    isPlayShake = true;
                }
            } else {
                if (faceTime <= 0) {
                    // Full restitution bounces the boss back off whatever stopped the rush.
                    contact.setRestitution(1);
                    dizzy();
                    faceTime = 0.5f;
                    isPlayShake = true;
                }
            }
        }
    }

    /**
     * Stops all motion and makes the boss damageable. After the idle animation it either plays the
     * rage transform, with its sound delayed 0.5 s, or goes straight to prepare.
     */
    private final void idle() {
        invincible = false;
        SoundUtil.stopMusic("sounds/boseyumove");
        force.set(0, 0);
        body.setLinearVelocity(0, 0);
        playOnce("daiji", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget target) {
                if (isChangeWilding) {
                    isChangeWilding = false;
                    addAction(Actions.delay(0.5f, new Action() {
                        @Override
                        public boolean act(float delta) {
                            SoundUtil.playSound("sounds/boseyu");
                            return true;
                        }
                    }));
                    playOnce("kbbianshen", new OnPlayOnceListener() {
                        @Override
                        public void onComplete(TileWidget target) {
                            prepare();
                        }
                    });
                } else {
                    prepare();
                }
            }
        });
    }

    /**
     * Charges up while invincible, maybe dropping items first, then rushes when the charge
     * animation completes.
     */
    private final void prepare() {
        invincible = true;
        summonItem();
        playOnce(getPlaying("xuli"), new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget target) {
                rush();
            }
        });
    }

    /**
     * The rush keeps going until checkJumping stuns it or, when enraged, until the timer ends the
     * rage after wildTime seconds and returns to idle.
     */
    private final void rush() {
        invincible = true;
        play(getPlaying("move"));
        SoundUtil.playMusic("sounds/boseyumove");
        updateForce();
        if (isWilding) {
            addAction(new TimerAction(wildTime) {
                @Override
                protected boolean onTimer() {
                    isWilding = false;
                    idle();
                    return true;
                }
            });
        }
    }

    @Override
    public void setInDriftSand(SandDriftWidget widget, boolean enter) {

    }

    /**
     * Points the force along the current face, for example speed 3 facing left gives (-3, 0);
     * wildSpeed replaces speed while enraged.
     */
    private final void updateForce() {
        if (isWilding) {
            if (getFace() == Direction.left) {
                force.set(-wildSpeed, 0);
            } else {
                force.set(wildSpeed, 0);
            }
        } else {
            if (getFace() == Direction.left) {
                force.set(-speed, 0);
            } else {
                force.set(speed, 0);
            }
        }
    }

    /**
     * Stuns the boss and leaves it vulnerable. When the stun animation ends it faces the other way
     * before idling, so the next rush heads back across the arena.
     */
    private final void dizzy() {
        invincible = false;
        SoundUtil.stopMusic("sounds/boseyumove");
        force.set(0, 0);
        body.setLinearVelocity(0, 0);
        playOnce("xuanyun", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget target) {
                if (getFace() == Direction.left) {
                    face(Direction.right);
                } else {
                    face(Direction.left);
                }
                idle();
            }
        });
    }

    private final void summonItem() {
        // Drops items with probability itemPercent. The count is drawn between itemMinCount and
        // itemMaxCount inclusive, and each item starts at the boss's bottom centre with a small
        // random sideways push and an upward velocity of 1.
        if (MathUtils.random() < itemPercent) {
            Array<ItemWidget> items = randomItem(MathUtils.random(itemMinCount, itemMaxCount));
            for (ItemWidget item : items) {
                item.setPosition(getX(Align.center), getY());
                item.getBody().setLinearVelocity(MathUtils.random(-0.5f, 0.5f), 1);
                summoningItems.add(item);
            }
        }
    }

    @Override
    public boolean doAction(Rectangle visibleRect) {
        return true;
    }

    @Override
    public boolean injury(TileWidget injuryObj, boolean death) {
        boolean injuried = false;
        if (!invincible) {
            life--;
            if (life <= 0) {
                isDeath = true;
            }

            injuryCount++;
            // The threshold is re-rolled on every hit. With wildMinCount 2 and wildMaxCount 4, a
            // third hit starts rage only if the roll is 2 or 3.
            if (injuryCount >= MathUtils.random(wildMinCount, wildMaxCount) && !isWilding) {
                injuryCount = 0;
                isWilding = true;
                isChangeWilding = true;
            } else {
                if (isWilding) {
                    injuryCount = 0;
                }
            }

            injuried = isDeath;
        }

        return injuried;
    }

    @Override
    public void playDeath() {
        SoundUtil.stopMusic("sounds/boseyumove");
        SoundUtil.playSound("sounds/bosove");
        // The lock is set after this call, so the death animation itself still plays while later
        // playOnce calls are ignored. The widget is removed once it finishes.
        playOnce("siwang", new OnPlayOnceListener() {
            @Override
            public void onComplete(TileWidget target) {
                shouldRemove(true);
            }
        });
        animationLock = true;
    }

    boolean animationLock;

    @Override
    protected void updateFacing(float speedX) {
        // Facing follows the velocity only when the boss is active and not invincible, so a rush
        // bouncing back does not turn the boss on its own.
        if (invincible) {
            return;
        }
        if (isActive) {
            if (speedX < 0 && getFace() == Direction.right) {
                face(Direction.left);
            } else if (speedX > 0 && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    @Override
    public float getForceX(float delta) {
        return 0;
    }

    @Override
    public void reverseMoving() {
        // Flips only the force, not the face, so the animation direction stays unchanged.
        if (force != null) {
            force.x = -force.x;
        }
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
    public void setBossArea(Array<MapObjects> areas) {

    }

    @Override
    public final void startBossLogic() {
        onBossListener.onStart();
        idle();
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public void setRouting(Polyline path, MapObject obj, MapData data) {

    }

    @Override
    public boolean play(String playing) {
        return super.play(playing);
    }

    @Override
    public float playOnce(final String playing, final OnPlayOnceListener listener) {
        float time = 0;
        if (!animationLock) {
            time = super.playOnce(playing, new OnPlayOnceListener() {
                @Override
                public void onEvent(TileWidget target, Event event) {
                    listener.onEvent(target, event);
                }

                @Override
                public void onComplete(TileWidget target) {
                    if (!listener.isComplete()) {
                        listener.setComplete(true);
                        listener.onComplete(target);
                    }
                }
            });
            // Completes the listener after the animation's duration in case the skin never reports completion
            addAction(Actions.delay(time, new Action() {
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
        return time;
    }

    /**
     * Maps a base animation name to its enraged variant, for example "xuli" to "kbxuli" while
     * isWilding is set.
     */
    private final String getPlaying(String playing) {
        if (isWilding) {
            return "kb" + playing;
        } else {
            return playing;
        }
    }
}
