/*
 * A map brick whose behaviour comes from its 砖块 tile attribute: it can be hidden until hit,
 * breakable, a random-item brick, or movable with a bounce. initMapAttrs reads those flags, and
 * onCreateBody gives movable bricks a kinematic body and other bricks a static one.
 * updateCollision turns role and bullet hits into revealing or breaking, and a broken brick marks
 * itself exploded and for removal. getPieces then yields its flying chips once. The brick also
 * tracks monsters in contact, and moving bounces it up and back to where it was first placed.
 */
package lorvinia.pages.widgets.tiles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.MovableWidget;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.TileAttr;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.skins.TextureTileSkin;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.box2d.Box2dWorld;

public class BrickTileWidget extends AnimationTileWidget {
    /**
     * Chip textures loaded from the 碎片贴图 path; null when that attribute or path is missing, and
     * then getPieces adds no chips.
     */
    private Array<TextureRegion> breakEffects;

    /**
     * Set from 可破碎; isBlast and isBroken both return it.
     */
    private boolean broken;

    /**
     * A hidden brick is drawn only once showing is set and lets items pass through. A role or side
     * bullet hit reveals it instead of breaking it.
     */
    private boolean hide;

    /**
     * .> 隐藏砖块状态下是否显示
     */
    private boolean showing;

    /**
     * .> 砖块是否已碎裂
     */
    private boolean isExplode;

    /**
     * .> 砖块碎片是否已生成
     */
    private boolean pieces;

    /**
     * .> 随机道具砖块
     */
    private boolean randomItem;

    /**
     * .> 是否可移动的砖快
     */
    private boolean movable;

    /**
     * .> 砖块移动距离
     */
    private float moveY;

    /**
     * .> 是否已经移动
     */
    private boolean moved;
    /**
     * .> 移动时的贴图
     */
    private String movingTexture;

    /**
     * .> 正在碰撞的怪物
     */
    Array<MonsterWidget> contacts = new Array<MonsterWidget>(2);
    /**
     * Where the brick was first placed; set by positionChanged, and moving returns the brick here.
     */
    Vector2 orgin;

    /**
     * .> 随机砖块的道具
     */
    public ItemWidget carryItem;

    public BrickTileWidget(TiledMapTile mapTile) {
        super(mapTile);
    }

    @Override
    public void initMapAttrs(TileAttrMap tileAttrMap, TiledMapTile mapTile, MapData mapInfo) {
        // brick is used without a null check, so only tiles carrying a 砖块 attribute can be bricks
        // here.
        TileAttr brick = tileAttrMap.getAttr("砖块");
        hide = brick.has("隐藏");

        broken = brick.has("可破碎");

        randomItem = brick.has("随机道具");

        if (brick.has("移动")) {
            movable = true;
            // Bounce height defaults to 27 when 移动.y is absent; moving adds it to the current y.
            moveY = brick.get("移动.y", Float.class, 27F);
            movingTexture = brick.get("移动.贴图", String.class);
        }

        if (brick.has("碎片贴图")) {
            if (brick.get("碎片贴图.路径", String.class) != null) {
                String path = brick.get("碎片贴图.路径", String.class);
                PsdAnimation animation = MapUtil.translate("object", path);
                breakEffects = new Array<TextureRegion>(animation.getKeyFrames());
            }
        }
        // The flags are set before super.initMapAttrs, so they are already in place if it reaches
        // an overridden method such as onCreateBody, which reads movable.
        super.initMapAttrs(tileAttrMap, mapTile, mapInfo);
    }

    @Override
    protected Body onCreateBody(Collision collision) {
        Body body = null;
        // A movable brick gets a kinematic body, which code can move without forces, while a fixed
        // brick is static; no polygon means no body.
        if (isMoveable()) {
            if (collision.getPolygon() != null) {
                body = Box2dWorld.createChainBody(
                        collision.getPolygon(),
                        BodyDef.BodyType.KinematicBody,
                        0,
                        0);
            }
        } else {
            if (collision.getPolygon() != null) {
                body = Box2dWorld.createChainBody(
                        collision.getPolygon(),
                        BodyDef.BodyType.StaticBody,
                        0,
                        0);
            }
        }
        return body;
    }

    public final void getPieces(Array<BrickChipWidget> array) {
        // The pieces flag makes this run once, so a later call adds nothing, even if the first
        // call produced no chips.
        if (!pieces) {
            pieces = true;
            if (breakEffects != null) {
                float vx = 0.8f;
                float x[] = new float[]{0.35f, 0.65f};
                float y[] = new float[]{0.15f, 0.55f};

                for (int i = 0; i < x.length; i++) {
                    for (int j = 0; j < y.length; j++) {
                        // Four chips on a 2x2 grid: the left column flies left, the right column
                        // flies right, and the upper row moves at half speed. For a 32x32 brick at
                        // (0, 0), the chip at i=0, j=1 is centred at (11.2, 17.6) with x velocity
                        // -0.8 / 2 = -0.4.
                        float mx = (i == 0 ? -vx : vx) / (j + 1);
                        float cx = getX() + getWidth() * x[i];
                        float cy = getY() + getHeight() * y[j];

                        // Each chip gets a random break texture, gravity scale 0.4 and an upward
                        // start velocity of 4.
                        BrickChipWidget chip = new BrickChipWidget(breakEffects.random(), 0.4f, 4, mx);
                        chip.setPosition(cx, cy, Align.center);
                        array.add(chip);
                    }
                }
            }
        }
    }

    @Override
    public boolean isThrough(MovableWidget moveableWidget, Direction dir) {
        // A role cannot pass a hidden brick when dir is top, and an item always passes a hidden
        // brick; all other cases use the parent rule.
        if (moveableWidget instanceof RoleWidget) {
            if (hide) {
                if (dir == Direction.top) {
                    return false;
                }
            }
        } else if (moveableWidget instanceof ItemWidget) {
            if (hide) {
                return true;
            }
        }
        return super.isThrough(moveableWidget, dir);
    }

    @Override
    public void updateCollision(MovableWidget moveableWidget, TileWidget tileWidget, Direction direction, boolean isCollision) {
        if (moveableWidget instanceof RoleWidget) {
            RoleWidget role = (RoleWidget) moveableWidget;
            if (hide) {
                // Only showing is set; hide stays true, so the brick is drawn but still counts as
                // hidden in isThrough and on later hits.
                showing = true;
            } else {
                // A visible brick breaks under a role only when it is breakable, the hit comes
                // from the top direction and the role's jump impulse is positive.
                if (broken && direction == Direction.top && role.getJumpIpulse() > 0) {
                    SoundUtil.playSound("sounds/brickBroken");
                    isExplode = true;
                    shouldRemove(true);
                }
            }
        } else if (moveableWidget instanceof BulletWidget) {
            // Bullets reveal a hidden brick, or break a breakable one, only on left or right hits.
            if (hide && (direction == Direction.left || direction == Direction.right)) {
                showing = true;
            } else {
                if (isBlast() && (direction == Direction.left || direction == Direction.right)) {
                    isExplode = true;
                    shouldRemove(true);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (hide) {
            if (showing) {
                super.draw(batch, parentAlpha);
            }
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public final void cleanContacts() {
        contacts.clear();
    }

    public final void removeContacts(MonsterWidget tile) {
        if (!isExplode) {
            // After the brick explodes the list is no longer trimmed, so it keeps the monsters
            // touching it when it broke; with identity false, values are compared by equals.
            contacts.removeValue(tile, false);
        }
    }

    public final void addContacts(MonsterWidget tile) {
        // Once the brick has moved, no new monsters are recorded, and a monster already listed is
        // not added twice.
        if (!moved && !contacts.contains(tile, false)) {
            contacts.add(tile);
        }
    }

    public final Array<MonsterWidget> getContacts() {
        return contacts;
    }

    public void setRandomItem(boolean randomItem) {
        this.randomItem = randomItem;
    }

    public boolean isRandomItem() {
        return randomItem;
    }

    public final boolean isExplode() {
        return isExplode;
    }

    public final boolean isBlast() {
         return isBroken();
    }

    public boolean isBroken() {
        return broken;
    }

    public final void broken() {
        // Gives the same result as a breaking hit in updateCollision, for callers that break the
        // brick directly.
        SoundUtil.playSound("sounds/brickBroken");
        isExplode = true;
        shouldRemove(true);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Records the first position away from (0, 0), where the brick is placed; moving() returns
        // here.
        if (orgin == null && (getX() != 0 || getY() != 0)) {
            orgin = new Vector2(getX(), getY());
        }
    }

    public void moving(boolean changeSkin) {
        if (!moved) {
            // Bounces up by moveY from the current y over 0.15 s, then back to orgin over 0.15 s;
            // from y = 100 with moveY 27 it goes to 127 and back. orgin must already be set by
            // positionChanged, or this fails on null.
            float oy = getY();
            Action action = Actions.sequence(
                    Actions.moveTo(getX(), moveY + oy, 0.15f),
                    Actions.moveTo(orgin.x, orgin.y, 0.15f)
            );
            addAction(action);
            // With changeSkin the brick is marked moved, so later calls do nothing, and it
            // switches to the moving texture; without it the brick can bounce again.
            if (changeSkin) {
                moved = true;
                if (skin instanceof TextureTileSkin) {
                    ((TextureTileSkin) skin).setTexture(movingTexture);
                }
            }
        }
    }

    public void setCarryItem(ItemWidget carryItem) {
        this.carryItem = carryItem;
        // A brick given a fixed item stops being a random-item brick, and the item is made hidden
        // and not eatable.
        if (carryItem != null) {
            this.randomItem = false;
            carryItem.setEatable(false);
            carryItem.setHiding(true);
        }
    }

    public ItemWidget getCarryItem() {
        return carryItem;
    }

    public boolean isHide() {
        return hide;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        // Clearing hide makes the brick a normal visible brick from here on, unlike the reveal in
        // updateCollision.
        this.hide = false;
    }

    public boolean isMoveable() {
        return movable;
    }

    public boolean isMoving() {
        // True while any action is attached, which includes the bounce started by moving.
        return getActions().size > 0;
    }

    public boolean isMoved() {
        return moved;
    }
}
