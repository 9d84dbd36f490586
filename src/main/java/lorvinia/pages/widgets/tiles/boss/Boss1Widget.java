/*
 * Drives a boss enemy on a Box2D body. It idles until a role comes within listeningArea, then
 * plays an intro and enters a loop of jumps. Each jump's take-off animation sets the upward
 * velocity when it completes. Ground contact reaches landing through checkJumping, and the landing
 * animation's completion decides whether to rest, enter or leave the wild state, or jump again,
 * and may spawn items. Hits counted in injury request the wild state: animation names gain a "kb"
 * prefix, and jumps go straight up so checkListener can move the body above the role and drop it.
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

/**蘑菇1
 */
public class Boss1Widget
        extends BossWidget
        implements MovableWidget {
    /**
     * Set by playDeath; while true, playOnce starts nothing and returns 0, so no further
     * completion callbacks chain on.
     */
    boolean animationLock;
    /**
     * Hits since the last reset; reaching wildActiveCount requests the wild state, and each hit
     * taken while wild zeroes it again.
     */
    int injuryCount;
    boolean isChangeWilding; // 是否进行狂暴状态
    boolean isJumping; // 正在跳跃
    boolean isResting; // 正在休息
    boolean isShowArrow; // 预警显示下跌点
    boolean isSighting; // 是否已经定位
    boolean isWilding; // 狂暴状态
    /**
     * Normal jumps since the last rest or wild request. A landing with the count above
     * restActiveCount starts a rest; with the default 5, that is the landing after the sixth jump.
     */
    int jumpingCount;
    /**
     * Holds force.x saved at landing so the next take-off reuses it, including a direction flipped
     * by reverseMoving; zero falls back to speed.
     */
    float oldSpeed; // 跳跃速度记录
    boolean playDeath;
    private int restActiveCount; // 激活休息次数
    private float restTime; // 激活复苏后休息时间
    /**复苏休息倒计时*/
    float restTimerCounter; // 休息状态计时器
    /**
     * Y in pixels at the first wild take-off; checkListener relocates the body once it climbs more
     * than 720 above this.
     */
    float sightingY; // 定位的y坐标
    private int wildActiveCount;// 激活狂暴次数
    private float wildImpulse; // 狂暴跳动冲量
    private int wildJumpMaxCount; // 狂暴状态跳动最大次数
    private int wildJumpMinCount; // 狂暴状态跳动最小次数
    /**
     * Wild jumps counted by jump; landing leaves the wild state once this exceeds a random draw
     * between the configured minimum and maximum.
     */
    int wildingJumpingCount;
    float time = 2.1F;
    /**
     * Filled by setBossArea and used to clamp the x where a wild drop lands.
     */
    Array<Rectangle> area = new Array<>();
    /**
     * Keeps playDeath from zeroing the velocity more than once.
     */
    boolean stop =false;

    public Boss1Widget(TiledMapTile firstTile) {
        super(firstTile);
    }

    @Override
    protected void onInitAttrMap(TileAttrMap attrMap,
                                 TiledMapTile firstTile,
                                 MapData mapData) {
        // Every tuning value below comes from this one attribute group, with the third argument to
        // get used as its fallback value.
        TileAttr attr = attrMap.getAttr("boss蘑菇");
        lifeSource =
                attr.get("参数.生命", Integer.class, 10);
        // Negated, so a positive configured speed yields a negative x. With the default 0,
        // oldSpeed stays 0 and take-offs carry no horizontal force.
        speed = -attr.get("参数.速度",
                Float.class,
                0.f);
        listeningArea = attr.get("参数.激活范围",
                Float.class,
                400.f);
        // Vertical velocity set at each normal take-off; at 0 or below, jump does nothing and
        // onCreateBody keeps full gravity.
        jumping = attr.get("跳跃参数.跳跃冲量",
                Float.class,
                3.f);
        wildImpulse = attr.get("狂暴参数.跳跃冲量",
                Float.class,
                5.f);
        wildJumpMinCount = attr.get("狂暴参数.最小次数",
                Integer.class,
                1);
        wildJumpMaxCount = attr.get("狂暴参数.最大次数",
                Integer.class,
                2);
        wildActiveCount = attr.get("狂暴参数.激活次数",
                Integer.class,
                2);
        restActiveCount = attr.get("休息参数.激活次数",
                Integer.class,
                5);
        restTime = attr.get("休息参数.休息时间",
                Float.class,
                5.f);
        itemPercent = attr.get("道具参数.出现概率",
                Float.class,
                0.f);
        itemMinCount = attr.get("道具参数.最小数量",
                Integer.class,
                1);
        itemMaxCount = attr.get("道具参数.最大数量",
                Integer.class,
                2);
        // 初始参数
        reverseCount = 5;
        spike = true;
        // Life starts full; injury takes one per hit.
        life = lifeSource;
        // landing and jump read and write this vector, and reverseMoving flips its x.
        force = new Vector2(0, 0);
    }

    @Override
    protected void onInitTileSkin(TileAttrMap attrMap,
                                  TiledMapTile firstTile,
                                  MapData mapInfo) {
        super.onInitTileSkin(attrMap,
                firstTile,
                mapInfo);
        // The skin set up by super must be a SpineTileSkin for this cast to succeed.
        SpineTileSkin spineTileSkin = (SpineTileSkin) getSkin();
        spineTileSkin.play("daiji");
        face(Direction.left);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        body = Box2dWorld.createPolygonBody(collision.getPolygon(),
                BodyDef.BodyType.DynamicBody,
                1.0F,
                0.1F);
        // Time to the top of a jump is velocity over scaled gravity, so a scale of 0.2 makes a
        // take-off climb five times as long as at full gravity.
        if (jumping > 0.0F) {
            // 设置重力缩放，降低移动受重力影响效果
            body.setGravityScale(0.20F);
        }
        return body;
    }

    @Override
    public boolean checkListener(RoleWidget roleWidget) {
        // Activation happens once, on the first check where the pixel distance between the two
        // positions is within listeningArea.
        if (!isActive) {
            // 计算距离
            float distance = tv2.set(getX(), getY())
                    .sub(roleWidget.getX(),
                            roleWidget.getY()).len();
            if (distance <= listeningArea) {
                isActive = true;
                // 启动boss逻辑
                startBossLogic();
            }
        } else if (isSighting && (getY() - sightingY) > 720) {
            // Reached only after a wild take-off set isSighting and the body rose over 720 pixels
            // above sightingY. Clearing the flag first limits the relocation to once per wild
            // climb.
            isSighting = false;
            Vector2 position = Box2dWorld.metre2pix(body);
            // The target x is the role body's x converted to pixels, plus up to 50 pixels either
            // way.
            position.x =
                    Box2dWorld.metre2pix(roleWidget.getBody().getPosition().x);
            position.x += MathUtils.random(-50.0F, 50.0F);
            // Each rectangle in turn clamps x into its horizontal span; for example, x = 30
            // against a rectangle with x 100 and width 200 becomes 100.
            for (Rectangle rectangle : area) {
                if (position.x < rectangle.x) {
                    position.x = rectangle.x;
                } else if (position.x > rectangle.x + rectangle.width) {
                    position.x = rectangle.x + rectangle.width;
                }
            }
            // The body is placed at the new point with zero rotation and sent down at 10 metres
            // per second.
            body.setTransform(Box2dWorld.pix2metre(position),
                    0.0F);
            body.setLinearVelocity(0,-10);
            // The arrow flag is set by an action that returns true, so it runs once on a later act
            // pass; landing clears it.
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    isShowArrow = true;
                    return true;
                }
            });
        }
        // Both branches return false.
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isResting) {// 休息状态
            // Counts the rest down. injury sets it to 0 when the wild state is requested, so the
            // rest ends on the next frame with a positive delta.
            restTimerCounter -= delta;
            if (restTimerCounter < 0) {
                isResting = false;
                // A pending wild request wins over a normal jump when the rest ends.
                if (isChangeWilding) {
                    isChangeWilding = false;
                    playKuangbao();
                } else { // 普通跳动
                    jump();
                }
            }
        } else if (isJumping && isPlaying(getPlaying("fukong"))) {
            // 跳跃状态，判断下落
            Vector2 linearVelocity = body.getLinearVelocity();
            // During the floating animation, a negative y velocity means the body has started to
            // fall, which switches to the falling animation.
            if (linearVelocity.y < 0.f) {
                playOnce(getPlaying("luodi"),
                        new OnPlayOnceListener() {
                            @Override
                            public void onEvent(TileWidget sprite, Event event) {

                            }

                            @Override
                            public void onComplete(TileWidget sprite) {
                            }
                        });
            }

        }

    }

    @Override
    public void checkJumping(Object otherObject, Contact contact) {
        // Contact points are in world metres and are converted to pixels before being compared
        // with the boss's pixel y.
        WorldManifold worldManifold = contact.getWorldManifold();
        Vector2 position;
        final int numberOfContactPoints =
                worldManifold.getNumberOfContactPoints();
        for (int i = 0; i < numberOfContactPoints; i++) {
            position =
                    worldManifold.getPoints()[i];
            Box2dWorld.metre2pix(position);
            // 如果视图检测到，与角色碰撞点，表示碰角色反弹头
            if (position.y > getY() + 20) {
                reverseMoving();
                return;
            }
        }
        // landing returns false when the boss was not mid-jump, and a new jump is then attempted;
        // jump itself still needs isActive and a positive jump value.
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
        // Consumes the flag: each time landing sets it, true is returned once.
        boolean playShake = false;
        if (isPlayShake) {
            isPlayShake = false;
            playShake = true;
        }
        return playShake;
    }

    /**
     * 落地
     */
    private final boolean landing() {
        boolean landing = true;
        if (isJumping) {
            isShowArrow = false;
            isJumping = false;
            // The horizontal force is saved before being zeroed so the next take-off can restore
            // it.
            oldSpeed = force.x;
            force.set(0.0F, 0.0F);
            body.setLinearVelocity(0.0F, 0.0F);

            //掉落地面声音
            SoundUtil.playSound("sounds/moguluo");

            playOnce(getPlaying("tanqi"),
                    new OnPlayOnceListener() {

                        public void onComplete(TileWidget sprite) {
                            body.setLinearVelocity(0.0F, 0.0F);

                            // Checked in order: a pending wild request, then the rest threshold,
                            // then leaving the wild state, else another jump. In the normal state
                            // wildingJumpingCount is 0, and 0 > random(1, 2) is false, so the
                            // third branch is skipped.
                            if (isChangeWilding) {
                                isChangeWilding = false;
                                playKuangbao();
                            } else if (jumpingCount > restActiveCount) {
                                jumpingCount = 0;
                                play("daiji");
                                isResting = true;
                                restTimerCounter = restTime;
                            } // 狂暴跳动次数达到上限，退出狂暴
                            else if (wildingJumpingCount >
                                    MathUtils.random(wildJumpMinCount,
                                            wildJumpMaxCount)) {
                                wildingJumpingCount = 0;
                                isWilding = false;
                                playOnce(getPlaying("daiji"),
                                        new OnPlayOnceListener() {
                                            @Override
                                            public void onComplete(TileWidget sprite) {
                                                // 待机动画完成后，跳动
                                                jump();
                                            }
                                        });
                            } // 普通状态跳动
                            else {

                                jump();
                            }
                            // Runs after whichever branch was taken, so every completed landing
                            // animation gets a chance to spawn items.
                            summonItem();
                         }
                    });
            // Only landings in the wild state request a screen shake.
            if (isWilding) {
                isPlayShake = true;
            }
        } else {
            landing = false;
        }
        return landing;
    }

    private final void summonItem() {

        // With the default itemPercent of 0 the comparison is never true, so nothing spawns.
        if (MathUtils.random(0.0F,
                1.0F) < itemPercent) {
            Array<ItemWidget> items =
                    randomItem(MathUtils.random(itemMinCount,
                            itemMaxCount));
            for (ItemWidget item : items) {
                item.setPosition(getX(Align.center),
                        getY());
                // Each item gets a small random sideways velocity and an upward velocity of 1,
                // starting from the boss's bottom centre.
                item.getBody().setLinearVelocity(MathUtils.random( -0.5F,
                        0.5F),
                        1.0F);
                summoningItems.add(item);
            }
        }
    }

    /**
     * 跳动
     */
    private final void jump() {
        // Guards against jumping before activation, with a non-positive jump value, or while
        // already airborne.
        if (isActive && jumping > 0.0F && !isJumping) {
            isJumping = true;
            if (!isWilding) {//普通状态
                jumpingCount++;
            } else {//狂暴状态
                wildingJumpingCount++;
            }


            //动作无延迟时间，动画开始时执行；有延迟时间，动画起跳开始后执行
            if(isWilding){
                addAction(Actions.delay(0.f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        SoundUtil.playSound("sounds/b1_skill");
                        return true;
                    }
                }));
            }else{
                addAction(Actions.delay(0.f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        SoundUtil.playSound("sounds/b1_beat");
                        return true;
                    }
                }));
            }


            playOnce(getPlaying("qitiao"), new OnPlayOnceListener() {
                public void onComplete(TileWidget sprite) {
                    // Velocity is applied only when the take-off animation completes, not when
                    // jump is called.
                    if (oldSpeed == 0) {
                        oldSpeed = speed;
                    }
                    force.set(oldSpeed, 0.f);
                    Vector2 linearVelocity = body.getLinearVelocity();
                    // Wild jumps go straight up with no horizontal force, and sightingY is
                    // recorded only on the first wild take-off of a climb.
                    if (isWilding) {
                        body.setLinearVelocity(0.f, wildImpulse);
                        force.set(0.f, 0.f);
                        if (!isSighting) {
                            isSighting = true;
                            sightingY = getY();
                        }
                    } else {
                        // Normal jumps keep the current horizontal velocity and replace only the
                        // vertical one.
                        body.setLinearVelocity(linearVelocity.x, jumping);
                    }
                    playOnce(getPlaying("fukong"),
                            new OnPlayOnceListener() {
                                @Override
                                public void onEvent(TileWidget sprite, Event event) {

                                }

                                public void onComplete(TileWidget sprite) {

                                }
                            });
                }
                public void onEvent(TileWidget sprite, Event event) {
                }
            });
        }
    }

    @Override
    public boolean injury(TileWidget tileWidget, boolean death) {
        // isDeath is set once life reaches zero, but the hit still counts toward the wild request
        // below.
        life--;
        if (life <= 0) {
            isDeath = true;
        }
        injuryCount++;
        // 达到狂暴次数，进入狂暴状态
        if (injuryCount >= wildActiveCount) {
            injuryCount = 0;
            // 如果不是狂暴状态，进行狂暴状态改变
            if (!isWilding) {
                isChangeWilding = true;
                jumpingCount = 0;
                if (isResting){
                    restTimerCounter = 0;
                }
            }
        } else if (isWilding) {// 狂暴状态保持伤害次数为0
            injuryCount = 0;
        }
        return isDeath;
    }



    /**
     * 狂暴
     */
    public void playKuangbao() {
        // Set before the animation so the jump that follows picks up the "kb" animation names.
        isWilding = true;

    // 该动作可无延迟时间，动画开始时执行
        addAction(Actions.delay(0.f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b1_beat");
                return true;
            }
        }));



        playOnce("kuangbao",
                new OnPlayOnceListener() {
                    @Override
                    public void onEvent(TileWidget sprite, Event event) {

                    }

                    public void onComplete(TileWidget sprite) {
                        jump();

                    }
                });
    }

    @Override
    public void playDeath() {
        // Runs its body only on the first call.
        if (!playDeath) {
            playDeath = true;
            addAction(Actions.delay(0.5f, new Action() {
                @Override
                public boolean act(float delta) {
                    // Started as music so doVictory can stop it by the same name.
                    SoundUtil.playMusic("sounds/b1_cry");
                    return true;
                }
            }));
            playOnce("siwang",
                    new OnPlayOnceListener() {
                        @Override
                        public void onEvent(TileWidget sprite, Event event) {
                        }
                        public void onComplete(TileWidget sprite) {
                            play("siwang");
                        }
                    });
            // Locked after the "siwang" playOnce has started; its completion uses play, which the
            // lock does not block, to keep that animation shown.
            animationLock = true;
            if (body != null && !stop) {
                stop = true;
                body.setLinearVelocity(0.0F, 0.0F);
            }
        }
    }

    @Override
    public void doVictory() {
        SoundUtil.stopMusic("sounds/b1_cry");
    }

    @Override
    protected void updateFacing(float mx) {
        // Facing changes only when active and not invincible, and only when the sign of mx points
        // against the current facing.
        if (!invincible && isActive) {
            if (mx < 0.f && getFace() == Direction.right) {
                face(Direction.left);
            } else if (mx > 0.f && getFace() == Direction.left) {
                face(Direction.right);
            }
        }
    }

    @Override
    public void reverseMoving() {
        // Flipping force.x reverses the direction the next take-off restores through oldSpeed.
        if (force != null) {
            force.x = -force.x;
        }
    }

    @Override
    public float getForceX(float delta) {
        return 0.f;
    }

    @Override
    public float getForceY(float delta) {
        return 0.f;
    }

    @Override
    public final void startBossLogic() {
        // Chains the intro animation to onStart, then an idle animation, then the first jump.
        playOnce("kaishi", new OnPlayOnceListener() {
            @Override
            public void onEvent(TileWidget sprite, Event event) {

            }

            @Override
            public void onComplete(TileWidget sprite) {
                    onBossListener.onStart();
                    playOnce(getPlaying("daiji"),new OnPlayOnceListener() {
                        @Override
                        public void onEvent(TileWidget sprite, Event event) {

                        }

                        @Override
                        public void onComplete(TileWidget sprite) {
                            jump();
                        }
                    });
            }
        });

        //动作无延迟时间，动画开始时执行；有延迟时间，动画起跳开始后执行
        addAction(Actions.delay(1.0f, new Action() {
            @Override
            public boolean act(float delta) {
                SoundUtil.playSound("sounds/b1_beat");
                return true;
            }
        }));

    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public boolean play(String animation) {
        return super.play(animation);
    }

    @Override
    public float playOnce(final String animation,
                             final OnPlayOnceListener listener) {
        //当角色死亡后，阻止播放任何其它动画（计算时间返回为0）
        float animTime = 0.f;
        // While locked, no animation starts and 0 is returned.
        if (!animationLock) {
            animTime = super.playOnce(animation,
                    new OnPlayOnceListener() {
                        @Override
                        public void onEvent(TileWidget sprite, Event event) {
                            listener.onEvent(sprite, event);
                        }

                        @Override
                        public void onComplete(TileWidget sprite) {
                            // The listener's complete flag ensures onComplete runs only once,
                            // whether the skin callback or the fallback action below arrives
                            // first.
                            if (!listener.isComplete()) {
                                listener.setComplete(true);
                                listener.onComplete(sprite);
                            }
                        }
                    });

            // 添加延时任务 -> 到时若动画尚未回调完成，则调用 onComplete；
            addAction(Actions.delay(animTime, new Action() {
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
        return animTime;
    }

    @Override
    public boolean doAction(Rectangle rectangle) {
        return true;
    }

    /**
     * Maps a base name to its wild variant, e.g. "qitiao" becomes "kbqitiao" while wild.
     */
    private final String getPlaying(String playing) {
        return isWilding ? "kb" + playing : playing;
    }

    @Override
    public void setInDriftSand(SandDriftWidget sandDrift,
                               boolean inDriftSand) {
    }

    @Override
    public boolean isDeath() {
        return isDeath;
    }

    @Override
    public void setRouting(Polyline polyline,
                           MapObject object,
                           MapData mapInfo) {
    }

    @Override
    public void setBossArea(Array<MapObjects> mapObjects) {
        // Only rectangle objects are kept; other map object types are ignored.
        for (MapObjects objects : mapObjects) {
            for (int i = 0; i < objects.getCount(); i++) {
                MapObject mapObject = objects.get(i);
                if (mapObject instanceof RectangleMapObject) {
                    Rectangle rectangle =
                            ((RectangleMapObject) mapObject).getRectangle();
                    area.add(rectangle);
                }
            }
        }
    }
}
