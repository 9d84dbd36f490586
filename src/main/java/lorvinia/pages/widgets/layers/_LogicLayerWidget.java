/*
 * Runs the interactive layer of a tiled level. During map init it scans every cell of the layer
 * and turns tagged tiles into widgets, sorting each into a per-kind list: players, monsters,
 * bosses, ladders, obstacles, items, save points, guides, drift sands and effects. Each frame, act
 * steps the Box2D world and ticks those lists. It then resolves grid collision for effect widgets
 * and runs a fixed chain of update passes that prune finished widgets, release hidden items and
 * push counters to the OnGameListener. As the world's contact listener, preSolve chooses per step
 * whether a touching pair collides and with what friction, while beginContact applies gameplay
 * results and endContact undoes contact bookkeeping. The scratch rectangles and vectors are shared
 * by all of these callbacks, so a value is only meaningful inside the call that filled it.
 */
package lorvinia.pages.widgets.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import psd.lg0311.utils.GdxUtils;

import lorvinia.configs.Config;
import lorvinia.configs.GameConfig;
import lorvinia.utils.SoundUtil;
import lorvinia.models.Direction;
import lorvinia.models.Line;
import lorvinia.models.MovableWidget;
import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.listeners.OnPlayOnceListener;
import lorvinia.pages.listeners.OnRoleListener;
import lorvinia.pages.models.Collision;
import lorvinia.pages.models.MapData;
import lorvinia.pages.models.MapRect;
import lorvinia.pages.models.MapTiledConfig;
import lorvinia.pages.models.TileAttrMap;
import lorvinia.pages.widgets.tiles.AirWallWidget;
import lorvinia.pages.widgets.tiles.BrickChipWidget;
import lorvinia.pages.widgets.tiles.BrickTileWidget;
import lorvinia.pages.widgets.tiles.BulletWidget;
import lorvinia.pages.widgets.tiles.DiamondWidget;
import lorvinia.pages.widgets.tiles.GoldWidget;
import lorvinia.pages.widgets.tiles.GuideWidget;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.LadderWidget;
import lorvinia.pages.widgets.tiles.MonsterBulletWidget;
import lorvinia.pages.widgets.tiles.MonsterWidget;
import lorvinia.pages.widgets.tiles.ObstacleWidget;
import lorvinia.pages.widgets.tiles.ParticleWidget;
import lorvinia.pages.widgets.tiles.PortalWidget;
import lorvinia.pages.widgets.tiles.PsdAnimateWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.pages.widgets.tiles.SandDriftWidget;
import lorvinia.pages.widgets.tiles.SavePointWidget;
import lorvinia.pages.widgets.tiles.TileWidget;
import lorvinia.pages.widgets.tiles.boss.Boss1Widget;
import lorvinia.pages.widgets.tiles.boss.Boss2Widge;
import lorvinia.pages.widgets.tiles.boss.Boss3Widge;
import lorvinia.pages.widgets.tiles.boss.Boss4Widge;
import lorvinia.pages.widgets.tiles.boss.BossArrowWidget;
import lorvinia.pages.widgets.tiles.boss.BossCrocodileWidge;
import lorvinia.pages.widgets.tiles.boss.BossMagmaWidge;
import lorvinia.pages.widgets.tiles.boss.BossWidget;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.MapUtil;
import lorvinia.utils.PsdAnimation;
import lorvinia.utils.box2d.Box2dWorld;

/**
 * Owns every gameplay widget of the level and serves as both the role's OnRoleListener and the
 * physics ContactListener; the role callbacks only forward values to onGameListener or respawn the
 * role.
 */
public class _LogicLayerWidget extends MapLayerWidget implements OnRoleListener,
        ContactListener {

    /**
     * Receives transient visuals (hit sparks, dying monsters, collected items, jump dust) so they
     * keep animating after leaving the logic lists; it must be set before the first act, because
     * those paths call it without a null check.
     */
    private EffectLayerWidget effectLayer;
    /**
     * The only player; onMapInit and most callbacks dereference it directly, so the map must
     * contain a player-tagged tile.
     */
    private RoleWidget role;
    /**
     * rolePoint holds the player's start cell (grid units) for respawn when no save point was
     * reached; savePoint is the last touched ordinary save point; victoryPoint is the save point
     * flagged as victory, hidden while a boss exists and shown once the boss is dead.
     */
    private SavePointWidget rolePoint, savePoint, victoryPoint;
    /**
     * The last boss tile created; the boss listener, drop arrow, victory handling and boss area
     * all go through this single reference.
     */
    private BossWidget boss;
    private GuideWidget guide;

    /**
     * Repositioned above the boss and shown or hidden every frame in updateMonsterStatus.
     */
    private BossArrowWidget bossDropArrow;

    private OnGameListener onGameListener;

    /**
     * Scratch output for getCollision inside updateCollision; cleared before each axis probe.
     */
    private Array<TileWidget> collisionTiles = new Array<>();
    /**
     * Per-frame queues filled by contact callbacks and updateCollision, consumed by
     * updateBrokenBrick and updateHiddenItem, then cleared at the start of the next physics step
     * in act.
     */
    private Array<BrickTileWidget> breakBricks = new Array<>(), movedBricks = new Array<>();
    /**
     * Chips gathered from broken bricks and obstacles; moved into effects and cleared in
     * updateBrokenBrick every frame.
     */
    private Array<BrickChipWidget> brickPieces = new Array<>();
    /**
     * Per-kind widget lists; the order they are passed to act and draw sets the tick and paint
     * order, and players only ever holds role.
     */
    private Array<MovableWidget> effects = new Array<>(), players = new Array<>(1),
            monsters = new Array<>(), bosses = new Array<>(), bullets = new Array<>(),
            ladders = new Array<>(), obstacles = new Array<>(), airwalls = new Array<>(),
            items = new Array<>(), savePoints = new Array<>(), guidePoints = new Array<>(),
            driftSands = new Array<>();

    /**
     * One entry per distinct attribute map of plain items (not chest, not gold), matched by
     * identity because contains is called with false; itemTiles stays index-aligned with it.
     */
    private Array<TileAttrMap> itemTileAttrMaps = new Array<>();
    private Array<TiledMapTile> itemTiles = new Array<>();

    /**
     * Bookkeeping for one-way THRU platforms in preSolve: contactEnableThrus holds platforms the
     * role landed on from above until endContact removes them, thisFrameThrus collects platforms
     * first met this frame, and lastFrameThrus is the previous frame's copy made at the end of
     * act.
     */
    private Array<TileWidget> contactEnableThrus = new Array<>(), //存储在人物上面的THRU墙
            lastFrameThrus = new Array<>(),//上一帧的THRU墙
            thisFrameThrus = new Array<>();//这一帧经过的THRU墙

    /**
     * Reusable geometry scratch shared by contact callbacks and update passes; no method may rely
     * on these keeping a value across calls into another method.
     */
    private Rectangle collisionRect = new Rectangle();
    private Rectangle tempRect = new Rectangle(), tempRect2 = new Rectangle();
    private Vector2 tv2 = new Vector2(), tv3 = new Vector2();
    private Collision temp = new Collision();
    private MapRect mapRect = new MapRect();
    private Array<MapLayerWidget> layers;

    /**
     * Static, so it is shared by every instance of the layer.
     */
    private static final Line tempLine = new Line();

    /**
     * Total gold the level can yield: the gold value of every item tile plus hidden carries from
     * onSetCarries; it is sent with the role's gold in onGold.
     */
    private int maxGold;
    /**
     * Time value restored into the role by resurrect and resurrectOne; set through setGameTime.
     */
    private float gameTime;
    /**
     * Set by the boss listener's onColor; once non-null, draw fills the visible area with it
     * before any widget.
     */
    Color bgColor;

    public _LogicLayerWidget(Array<MapLayerWidget> layers,
                             OnGameListener onGameListener) {
        // The layer list is walked by getCollision, which handles this layer itself and delegates
        // to the others.
        this.layers = layers;
        this.onGameListener = onGameListener;

        new ParticleWidget("particle/star.particle");
    }

    /**
     * Needed before act runs, since effects are pushed to this layer from several update passes.
     */
    public final void setEffectLayer(EffectLayerWidget effectLayer) {
        this.effectLayer = effectLayer;
    }

    @Override
    protected void onMapInit(MapData mapBoundary, TiledMapTileLayer layer) {
        // Walks every column x and row y of the inherited tiles grid; empty cells and cells
        // without a tile create nothing.
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                if (cell != null && cell.getTile() != null) {
                    TiledMapTile mapTile = cell.getTile();
                    onCreateTileWidget(x, y, cell, mapTile);
                }
            }
        }

        // Centres the camera on the freshly created role; the last argument is false here while
        // updateRoleCollision passes true every frame.
        map.setCenter((int) role.getX(), (int) role.getY(), false);
        // Pushes initial gold, life and bullet counts so the listener has values before the first
        // frame; onUpdateLife(false) also runs its respawn check.
        onUpdateGold();
        onUpdateLife(false);
        onUpdateBullet();

        // Registers this layer for contact callbacks; it must come after the scan because every
        // callback path assumes role and the lists are filled.
        Box2dWorld.setContactListener(this);
    }

    /**
     * Single portal pair; if several tiles of a kind exist, the last one scanned wins.
     */
    PortalWidget entry, exit;
    /**
     * doExit stops a second teleport from being queued before the first queued action runs;
     * isVictory, once true, freezes act and most role contact outcomes.
     */
    boolean doExit, isVictory;

    /**
     * Attribute keys are tested in a fixed priority order, so a tile carrying several keys becomes
     * only the first matching kind; unknown keys or tiles without an attribute map create nothing,
     * and null is always returned.
     */
    @Override
    protected TileWidget onCreateTileWidget(int x, int y, TiledMapTileLayer.Cell cell, TiledMapTile mapTile) {
        TileAttrMap attrMap = getAttrMap(mapTile);
        MovableWidget widget = null;
        if (attrMap != null) {
            if (attrMap.has("boss下落")) {//设置boss的"下落"事件箭头
                bossDropArrow = new BossArrowWidget(mapTile);
                effects.add(bossDropArrow);
                widget = bossDropArrow;
            } else if (attrMap.has("传送门入口")) {
                entry = new PortalWidget(mapTile);
                entry.setEntry(true);

                effects.add(entry);
                widget = entry;
            } else if (attrMap.has("传送门出口")) {
                exit = new PortalWidget(mapTile);
                effects.add(exit);
                widget = exit;
            } else if (attrMap.has("player")) {
                // The layer itself is handed to the role twice, and the role is also recorded in
                // players.
                role = new RoleWidget(mapTile, this, this);
                widget = role;
                players.add(widget);
                // Stores the cell coordinates, not pixels; respawn multiplies them by the tile
                // size.
                rolePoint = new SavePointWidget(x, y);
            } else if (attrMap.has("boss蘑菇")) {
                boss = new Boss1Widget(mapTile);
                bosses.add(boss);
                widget = boss;
            } else if (attrMap.has("boss岩石")) {
                boss = new Boss2Widge(mapTile);
                bosses.add(boss);
                widget = boss;
            } else if (attrMap.has("boss机械")) {
                boss = new Boss3Widge(mapTile);
                bosses.add(boss);
                widget = boss;
            } else if (attrMap.has("boss蝎子")) {
                boss = new Boss4Widge(mapTile);
                bosses.add(boss);
                widget = boss;
            } else if (attrMap.has("boss熔岩")) {
                boss = new BossMagmaWidge(mapTile);
                bosses.add(boss);
                widget = boss;
            } else if (attrMap.has("boss鳄鱼")) {
                boss = new BossCrocodileWidge(mapTile);
                bosses.add(boss);
                widget = boss;
            } else if (attrMap.has("怪物")) {
                MonsterWidget monsterWidget = new MonsterWidget(mapTile);
                monsters.add(monsterWidget);
                widget = monsterWidget;
            } else if (attrMap.has("ladder")) {
                LadderWidget ladderWidget = new LadderWidget(mapTile);
                ladders.add(ladderWidget);
                widget = ladderWidget;
            } else if (attrMap.has("obstacle")) {
                ObstacleWidget obstacleWidget = new ObstacleWidget(mapTile);
                obstacles.add(obstacleWidget);
                widget = obstacleWidget;
            } else if (attrMap.has("item")) {
                ItemWidget itemWidget = new ItemWidget(mapTile);
                items.add(itemWidget);
                widget = itemWidget;
            } else if (attrMap.has("airwall")) {
                AirWallWidget airWall = new AirWallWidget(mapTile);
                airwalls.add(airWall);
                widget = airWall;
            } else if (attrMap.has("savePoint")) {
                SavePointWidget pointWidget = new SavePointWidget(mapTile);
                // The victory flag comes from a separate attribute on the same tile;
                // setMapPosition keeps the cell coordinates.
                pointWidget.setVictory(attrMap.has("victoryPoint"));
                pointWidget.setMapPosition(x, y);
                savePoints.add(pointWidget);
                if (pointWidget.isVictory())
                    victoryPoint = pointWidget;
                widget = pointWidget;
            } else if (attrMap.has("guide")) {
                GuideWidget guideWidget = new GuideWidget(mapTile);
                guidePoints.add(guideWidget);
                widget = guideWidget;
            } else if (attrMap.has("流沙")) {
                SandDriftWidget driftSand = new SandDriftWidget(mapTile);
                driftSands.add(driftSand);
                widget = driftSand;
            }

        }

        // Common post-processing for any created widget: attribute init, item bookkeeping and
        // pixel placement at cell times tile size, e.g. cell (3,5) with 32 px tiles lands at
        // (96,160).
        if (widget != null) {
            Actor actor = (Actor) widget;

            if (actor instanceof TileWidget)
                ((TileWidget) actor).initMapAttrs(attrMap, mapTile, map);

            if (actor instanceof ItemWidget) {
                ItemWidget itemWidget = (ItemWidget) actor;
                // Only the first occurrence of each plain item's attribute map is recorded; chests
                // and gold are excluded.
                if (!itemWidget.isChest() && !itemWidget.isGold && !itemTileAttrMaps.contains(attrMap, false)) {
                    itemTileAttrMaps.add(attrMap);
                    itemTiles.add(mapTile);
                }
                // Every item contributes its gold value to the level total, chests included.
                maxGold += itemWidget.gold;
            }

            actor.setPosition(map.getTileWidth() * x, map.getTileHeight() * y);
        }

        // Re-checked after every cell, so as soon as both a boss and a victory point exist the
        // point is hidden and the listener installed, whichever of the two was scanned first;
        // later cells repeat it.
        if (boss != null && victoryPoint != null) {
            victoryPoint.hide();

            boss.setOnBossListener(new BossWidget.OnBossListener() {
                @Override
                public void onStart() {
                    // Lets the listener reveal its buttons when the boss fight begins.
                    onGameListener.onShowButtons();
                }

                @Override
                public void onColor(Color color) {
                    bgColor = color;
                }
            });
        }

        return null;
    }

    /**
     * Identifies both widgets through body user data and runs only the first matching branch in
     * the order sand drift, role, monster or boss, bullet, obstacle, monster bullet; has compares
     * exact classes, so a role touching drift sand only gets the drift flag.
     */
    @Override
    public void beginContact(Contact contact) {
        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();

        Object oa = fa.getBody().getUserData();
        Object ob = fb.getBody().getUserData();

        // Any movable widget entering drift sand is flagged; endContact clears the flag.
        if (has(SandDriftWidget.class, oa, ob)) {
            SandDriftWidget sandDrift = get(SandDriftWidget.class, oa, ob);
            Object another = getOther(sandDrift, oa, ob);
            if (another instanceof MovableWidget) {
                ((MovableWidget) another).setInDriftSand(sandDrift, true);
            }
        } else if (has(RoleWidget.class, oa, ob)) {
            // The role field can stand in for the matched object because exactly one RoleWidget
            // exists.
            Object another = getOther(role, oa, ob);

            // tempRect now holds the role's boundary for the bullet and brick tests below; tv2
            // holds the role body position in pixels.
            role.getCollision().getBoundary(tempRect);
            Vector2 roleV2 = Box2dWorld.metre2pix(role.getBody(), tv2);

            // After victory the role no longer fights, collects or triggers anything; only the
            // ground check further down still runs.
            if (!isVictory) {
                if (another instanceof MonsterWidget) {
                    MonsterWidget monster = (MonsterWidget) another;
                    if (monster.getBody() != null) {

                        Vector2 monsterV2 = Box2dWorld.metre2pix(monster.getBody(), tv3);
                        monster.getCollision().getBoundary(tempRect2);

                        // Decision ladder for touching a live monster: an invincible monster is a
                        // platform that refreshes jumps; an invincible role tramples non-boss
                        // monsters; the three reviving or protecting cases are deliberate no-ops;
                        // otherwise a boss always hurts, and a normal monster dies only when the
                        // role's body is above the kill line. Example: monster body y 100,
                        // boundary height 40, MONSTER_KILL_HEIGHT_PERCENT 0.5 gives a line at 120,
                        // so a role body at 125 stomps and one at 115 is hurt.
                        if (!monster.isDeath()) {
                            if (monster.isInvincible()) {
                                role.resetJumpCount();
                            } else if (role.isInvincible()) {
                                if (!(monster instanceof BossWidget)) {
                                    SoundUtil.playSound("sounds/trampleMonster");
                                    monster.injury(role, true);
                                }
                            } else if (monster.isReviveable() && monster.isReviving()
                                    && roleV2.y <= monsterV2.y + tempRect2.height * GameConfig.MONSTER_KILL_HEIGHT_PERCENT) {
                            } else if (monster.isProtecting()) {
                            } else if (!monster.isReviveable() && monster.isReviving()) {
                            } else {
                                if (monster instanceof BossWidget) {
                                    role.hurtBy(monster);
                                } else if (role.isKillMonster(monster)
                                        && roleV2.y > monsterV2.y + tempRect2.height * GameConfig.MONSTER_KILL_HEIGHT_PERCENT) {
                                    //踩踏怪物
                                    SoundUtil.playSound("sounds/trampleMonster");
                                    // Bounces the role off the stomped monster before the monster
                                    // takes damage.
                                    role.setJumpIpulse();
                                    monster.injury(role, false);
                                } else {
                                    role.hurtBy(monster);
                                }
                            }
                        }
                    }

                } else if (another instanceof MonsterBulletWidget) {
                    MonsterBulletWidget monsterBullet = (MonsterBulletWidget) another;

                    // isActive keeps one bullet from hitting more than once; it is made to
                    // disappear before its hit effect is queued.
                    if (monsterBullet.isActive()) {
                        monsterBullet.doDisappear();
                        monsterBullet.doHit(contact);

                        monsterBullet.getCollision().getBoundary(tempRect2);

                        // Compares the role's bottom edge with the bullet's vertical midpoint:
                        // e.g. bullet y 200 and height 20 put the midpoint at 210, so a role
                        // bottom of 205 is hurt while 212 means the role landed on it and bounces.
                        if (tempRect.y < tempRect2.y + tempRect2.height / 2) {
                            role.hurtBy(monsterBullet);
                        } else {
                            SoundUtil.playSound("sounds/trampleMonster");
                            role.setJumpIpulse();
                        }
                    }

                } else if (another instanceof ItemWidget) {
                    ItemWidget item = (ItemWidget) another;

                    // The same pickup also runs from preSolve; the isActive check keeps an item
                    // from being collected twice.
                    if (item.isEatable() && item.isActive())
                        doGetItem(item);
                } else if (another instanceof ObstacleWidget) {
                    ObstacleWidget obstacle = (ObstacleWidget) another;

                    // Clip-route obstacles only react when checkClipRoute accepts the role's
                    // collision box; other obstacles always report the touch.
                    if (obstacle.isClipRoute()) {
                        if (obstacle.checkClipRoute(role.getCollision())) {
                            obstacle.updateCollision(role, obstacle, Direction.center, true);
                        }
                    } else
                        obstacle.updateCollision(role, obstacle, Direction.center, true);

                } else if (another instanceof SavePointWidget) {
                    SavePointWidget savePoint = (SavePointWidget) another;
                    // Save points only count while the role is alive with lives left.
                    if (!role.isDeath() && role.getLife() != 0) {
                        if (savePoint.isVictory()) {

                            // Victory fires once: the point is deactivated, isVictory halts the
                            // frame logic, and the boss, if any, is told to play its victory.
                            if (savePoint.isVisible() && savePoint.isActive()) {
                                if (boss != null)
                                    boss.doVictory();
                                isVictory = true;
                                savePoint.setActive(false);

                                onGameListener.onVictory();
                            }
                        } else {
                            savePoint.updateCollision(role, savePoint, Direction.center, true);

                            //处理on和中心点是同一个的问题
                            if (this.savePoint == null
                                    || !this.savePoint.equals(savePoint)) {
                                if (this.savePoint != null)
                                    this.savePoint.setOn(false);
                                this.savePoint = savePoint;
                                this.savePoint.setOn(true);

                                if (savePoint.isVisible())
                                    SoundUtil.playSound("sounds/spawnPoints");
                            }
                        }
                    }

                } else if (another instanceof BrickTileWidget) {
                    BrickTileWidget brickTile = (BrickTileWidget) another;

                    // Converts the first manifold point and the role body position to pixels; both
                    // reuse tv2 and tv3, so roleV2 from above no longer holds the role position.
                    Vector2 v2 = contact.getWorldManifold().getPoints()[0];
                    Box2dWorld.metre2pix(tv2.set(v2));
                    Box2dWorld.metre2pix(tv3.set(role.getBody().getPosition()));

                    // Head-bump test: the contact must lie within ROLE_BRICK_TOP_OFFSET_X of the
                    // role's centre, below the brick's y plus 10, and within
                    // ROLE_BRICK_TOP_OFFSET_Y of the role body y plus its boundary height, that
                    // is, at the top of the role.
                    if (Math.abs(tv2.x - tv3.x) < GameConfig.ROLE_BRICK_TOP_OFFSET_X
                            && tv2.y < brickTile.getY() + 10
                            && Math.abs(tv2.y - (tv3.y + tempRect.height)) <= GameConfig.ROLE_BRICK_TOP_OFFSET_Y) {
                        // A hidden brick is revealed; a breakable brick breaks and is queued with
                        // the jump count set to 2; a movable brick bounces and is queued once per
                        // frame; anything else only plays the bump sound.
                        if (brickTile.isHide()) {
                            brickTile.setShowing(true);
                            role.resetJumpCount();
                            SoundUtil.playSound("sounds/headCollision");
                        } else if (brickTile.isBroken() || brickTile.isMoveable()) {
                            if (brickTile.isBroken()) {
                                brickTile.broken();
                                breakBricks.add(brickTile);
                                role.setJumpCount(2);
                            } else if (brickTile.isMoveable()) {
                                // A brick carrying a gold stack of more than one coin keeps its
                                // skin so it can be bumped again; updateHiddenItem releases one
                                // coin per bump.
                                boolean changeSkin = true;
                                if (brickTile.getCarryItem() != null
                                        && brickTile.getCarryItem().isGold
                                        && brickTile.getCarryItem().gold > 1) {
                                    changeSkin = false;
                                }
                                brickTile.moving(changeSkin);
                                if (!movedBricks.contains(brickTile, false)) {
                                    movedBricks.add(brickTile);
                                    SoundUtil.playSound("sounds/headCollision");
                                }
                            } else {
                                SoundUtil.playSound("sounds/headCollision");
                            }
                        } else {
                            SoundUtil.playSound("sounds/headCollision");
                        }
                    } else if (Math.abs(tv2.y - tv3.y) <= 30 && !brickTile.isHide())
                        role.resetJumpCount();
                } else if (another instanceof GuideWidget) {
                    GuideWidget guide = (GuideWidget) another;

                    // A guide fires once until the role leaves it; updateRoleCollision switches it
                    // off when the role no longer overlaps.
                    if (!guide.isOn()) {
                        this.guide = guide;
                        guide.setOn(true);

                        onGameListener.onGuide(guide.getImageName());
                    }
                } else if (another instanceof OverlayLayerWidget.CoverTileWidget) {
                    OverlayLayerWidget.CoverTileWidget cover = (OverlayLayerWidget.CoverTileWidget) another;
                    cover.updateCollision(role, cover, Direction.center, true);
                } else if (another instanceof GoldWidget) {
                    GoldWidget gold = (GoldWidget) another;

                    // Loose gold and diamonds are collected on first touch and marked for removal.
                    role.pickUpItem(gold);
                    gold.shouldRemove(true);

                    playItemGetEffect(gold);
                } else if (another instanceof DiamondWidget) {
                    DiamondWidget diamond = (DiamondWidget) another;

                    role.pickUpItem(diamond);
                    diamond.shouldRemove(true);

                    playItemGetEffect(diamond);
                } else if (another instanceof PortalWidget) {
                    PortalWidget portal = (PortalWidget) another;

                    // Teleports only from an entry when an exit exists and no teleport is pending;
                    // moving a Box2D body inside a contact callback is not allowed while the world
                    // is stepping, so the transform is deferred to an Action run on the next act.
                    if (portal.isEntry() && exit != null && !doExit) {
                        doExit = true;

                        // Raised for the teleport and lowered again half a second later by the
                        // delayed action below.
                        GameConfig.CAMERA_BOSS = true;

                        addAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // Targets the exit's bottom centre in pixels, converted to metres
                                // before setting the body transform.
                                Vector2 v2 = new Vector2(exit.getX(Align.center), exit.getY());

                                Box2dWorld.pix2metre(v2);
                                role.getBody().setTransform(v2, 0);

                                exit.setVisible(false);

                                onGameListener.onShowWarning();

                                doExit = false;
                                return true;
                            }
                        });

                        addAction(Actions.delay(0.5f, new Action() {
                            @Override
                            public boolean act(float delta) {

                                GameConfig.CAMERA_BOSS = false;
                                return true;
                            }
                        }));
                    }
                }
            }

            // Ground check for map objects, plain tiles and ladders (exact classes); it runs even
            // after victory, and a contact point at the role's feet refreshes jumps except on a
            // ladder that is not showing.
            if (another instanceof MapObject
                    || another.getClass().equals(TileWidget.class) || another.getClass().equals(LadderWidget.class)) { // 用来检测是否处于地面跳跃状态，有它不代表有地面，有可能是梯子
                WorldManifold manifold = contact.getWorldManifold();
                Vector2[] contacts = manifold.getPoints();
                boolean checkY = false;
                for (int i = 0; i < manifold.getNumberOfContactPoints(); i++)
                    if (role.isFootPoint(contacts[i]))
                        checkY = true;

                //防止梯子在角色离梯子还远的时候，出现能站上去的情况
                if (checkY && !(another instanceof LadderWidget && !((LadderWidget) another).isShowing()))
                    role.resetJumpCount();

            }
        } else if (has(MonsterWidget.class, oa, ob)
                || isInstance(BossWidget.class, oa, ob)) {
            MonsterWidget monster = get(MonsterWidget.class, oa, ob);
            Object another = getOther(monster, oa, ob);

            if (!monster.isDeath()) {
                if (another instanceof BrickTileWidget) {
                    BrickTileWidget brickTile = (BrickTileWidget) another;
                    // The brick remembers monsters touching it so that breaking or bumping it
                    // kills them in updateBrokenBrick.
                    brickTile.addContacts(monster);
                } else if (another instanceof AirWallWidget) {
                    // Reverses direction only on the first contact with a given air wall, so a
                    // persisting touch does not flip the monster every frame.
                    if (monster.getContactAirWallWidget() == null || !monster.getContactAirWallWidget().equals(another)) {
                        monster.setContactAirWallWidget((AirWallWidget) another);
                        monster.reverseMoving();
                    }
                } else if (another instanceof BulletWidget) {

                    // A protecting boss leaves the bullet untouched; the boss life is reported on
                    // every bullet contact whether or not damage was dealt.
                    if (monster instanceof BossWidget) {
                        if (!monster.isProtecting()) {
                            BulletWidget bullet = (BulletWidget) another;

                            if (bullet.isActive()) {
                                bullet.doHit(contact);
                                bullet.doDisappear();
                                monster.injury(bullet, false);
                            }
                        }

                        onGameListener.onBossLife(monster.getLife(), monster.getLifeSource());

                    } else {
                        BulletWidget bullet = (BulletWidget) another;

                        if (bullet.isActive()) {
                            bullet.doHit(contact);
                            bullet.doDisappear();
                            monster.injury(bullet, false);
                        }
                    }

                }

                // Jump state is checked against everything except save points and bullets.
                if (!(another instanceof SavePointWidget) && !(another instanceof BulletWidget))
                    monster.checkJumping(another, contact);
            }
        } else if (has(BulletWidget.class, oa, ob)) {
            BulletWidget bullet = get(BulletWidget.class, oa, ob);
            Object another = getOther(bullet, oa, ob);

            // A live player bullet is consumed by terrain: plain tiles, map objects, rectangles or
            // an exact BrickTileWidget; blast bricks also break and are queued.
            if (bullet.isActive()) {
                if (another.getClass().equals(TileWidget.class)
                        || another instanceof MapObject
                        || another instanceof Rectangle) {
                    bullet.doDisappear();
                    bullet.doHit(contact);
                } else if (another.getClass().equals(BrickTileWidget.class)) {
                    BrickTileWidget brickTile = (BrickTileWidget) another;
                    bullet.doDisappear();
                    bullet.doHit(contact);

                    if (brickTile.isBlast()) {
                        brickTile.broken();
                        breakBricks.add(brickTile);
                    }
                }
            }
        } else if (has(ObstacleWidget.class, oa, ob)) {
            ObstacleWidget obstacle = get(ObstacleWidget.class, oa, ob);
            Object another = getOther(obstacle, oa, ob);

            // An obstacle reaching ground, a brick or a THRU tile is marked grounded; a falling
            // stone is also flagged to break once.
            if (another instanceof MapObject
                    || another instanceof BrickTileWidget
                    || (another instanceof TileWidget && ((TileWidget) another).isThru())) {
                if (obstacle.isFallingStone() && obstacle.isFalling() && !obstacle.isBreak())
                    obstacle.setShouldBreak(true);

                obstacle.setTouchGround(true);
            }
        } else if (has(MonsterBulletWidget.class, oa, ob)) {
            MonsterBulletWidget monsterBullet = get(MonsterBulletWidget.class, oa, ob);
            Object another = getOther(monsterBullet, oa, ob);

            // Monster bullets vanish on terrain; hits on the role are handled in the role branch.
            if (another.getClass().equals(TileWidget.class)
                    || another instanceof MapObject
                    || another instanceof Rectangle) {
                monsterBullet.doDisappear();
                monsterBullet.doHit(contact);
            }
        }
    }

    /**
     * Runs for each touching pair before Box2D resolves it; contacts start each step enabled, so
     * every branch must re-decide enabling and friction, and disabling only removes the physical
     * response while beginContact and endContact still fire.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();

        Object oa = fa.getBody().getUserData();
        Object ob = fb.getBody().getUserData();

        // Role contact with an obstacle is reported on every step, unlike beginContact's one-off
        // report.
        if (has(ObstacleWidget.class, oa, ob)) {
            ObstacleWidget obstacle = get(ObstacleWidget.class, oa, ob);
            Object another = getOther(obstacle, oa, ob);

            if (another instanceof RoleWidget) {
                if (!isVictory) {
                    if (obstacle.isClipRoute()) {
                        if (obstacle.checkClipRoute(role.getCollision())) {
                            obstacle.updateCollision(role, obstacle, Direction.center, true);
                        }
                    } else
                        obstacle.updateCollision(role, obstacle, Direction.center, true);
                }
            }

            // Obstacles pass through actors and markers; against anything else only a dynamic
            // obstacle body collides, and a missing body never does.
            if (another instanceof RoleWidget
                    || another instanceof MonsterWidget
                    || another instanceof AirWallWidget
                    || another instanceof ObstacleWidget
                    || another instanceof ItemWidget
                    || another instanceof SavePointWidget
                    || another instanceof GuideWidget) {
                contact.setEnabled(false);
            } else {
                if (obstacle.getBody() != null)
                    contact.setEnabled(obstacle.getBody().getType() == BodyDef.BodyType.DynamicBody);
                else
                    contact.setEnabled(false);
            }

            // Any obstacle contact that stays enabled gets a friction of 0.5.
            if (contact.isEnabled())
                contact.setFriction(.5f);
        } else if (has(GuideWidget.class, oa, ob)
                || has(SavePointWidget.class, oa, ob)
                || has(GoldWidget.class, oa, ob)
                || has(DiamondWidget.class, oa, ob)) {
            contact.setEnabled(false);
        } else if (has(ItemWidget.class, oa, ob)) {
            ItemWidget item = get(ItemWidget.class, oa, ob);
            Object another = getOther(item, oa, ob);

            if (another instanceof RoleWidget) {
                contact.setEnabled(false);

                if (item.isEatable() && item.isActive())
                    doGetItem(item);
            } else if (item.isMoving() || (item.isChest() && item.isChestOpen())) {
                contact.setEnabled(false);
            } else if (another instanceof BrickTileWidget) {
                BrickTileWidget brickTile = (BrickTileWidget) another;
                if (brickTile.isMoving())
                    contact.setEnabled(false);
                else {
                    contact.setFriction(1000);
                }
            } else if (another instanceof LadderWidget) {
                LadderWidget ladder = (LadderWidget) another;
                // An item only rests on a ladder if its gravity is on and its bottom is above 70%
                // of the ladder's height, e.g. ladder y 100 and height 50 require an item bottom
                // above 135.
                if (item.isMoving())
                    contact.setEnabled(false);
                else if (item.getBody() != null && item.getBody().getGravityScale() != 0) {
                    item.getCollision().getBoundary(tempRect);
                    ladder.getCollision().getBoundary(tempRect2);
                    if (tempRect.y > tempRect2.y + tempRect2.height * 0.7f) {
                        contact.setEnabled(true);
                        contact.setFriction(1000);
                    } else
                        contact.setEnabled(false);
                } else {
                    contact.setEnabled(false);
                }
            } else if (another instanceof MapObject) {
                contact.setFriction(1000);
            } else if (another instanceof RoleWidget) {
                contact.setEnabled(false);

                if (item.isEatable() && item.isActive())
                    doGetItem(item);
            } else if (another instanceof OverlayLayerWidget.CoverTileWidget) {
                contact.setEnabled(false);
            }
        } else if (has(LadderWidget.class, oa, ob)) {
            LadderWidget ladder = get(LadderWidget.class, oa, ob);
            Object another = getOther(ladder, oa, ob);

            // A disappearing ladder that is not showing is passed through by everything.
            if (ladder.isDisappear() && !ladder.isShowing()) {
                contact.setEnabled(false);
            } else if (another instanceof MapObject
                    || another.getClass().equals(TileWidget.class)
                    || another.getClass().equals(BrickTileWidget.class)) {
                // Ladders resting on terrain get maximal grip and no bounce or tangent speed, so
                // they do not slide or jitter.
                contact.setFriction(10000);
                contact.setRestitution(0);
                contact.setTangentSpeed(0);
                contact.setEnabled(true);
            } else if (another.getClass().equals(BrickChipWidget.class)) {
                contact.setEnabled(false);
            } else if (another instanceof MonsterWidget) {
                MonsterWidget monster = (MonsterWidget) another;

                // A live, non-flying monster stands on a ladder only through a foot contact whose
                // normal y is at least 0.2; every other monster contact passes through.
                if (!monster.isDeath() && !monster.isFlying()) {
                    contact.setFriction(0);
                    boolean hasFootPoint = false;
                    WorldManifold worldManifold = contact.getWorldManifold();
                    Vector2[] points = worldManifold.getPoints();
                    for (int i = 0; i < worldManifold.getNumberOfContactPoints(); i++) {
                        if (monster.isFootPoint(points[i])) {
                            hasFootPoint = true;
                        }
                    }

                    if (hasFootPoint) {
                        if (worldManifold.getNormal().y < 0.2f)
                            contact.setEnabled(false);
                    } else {
                        contact.setEnabled(false);
                    }
                } else
                    contact.setEnabled(false);
            } else if (another instanceof RoleWidget) {
                // A drop ladder lets the role pass while it rises at 0.1 m/s or more; otherwise
                // the ladder is solid only when the contact point is within 20 px vertically of
                // the role's body position, with zero friction while moving and 1000 while
                // standing.
                if (contact.isEnabled() && ladder.isDrop() && role.getBody().getLinearVelocity().y >= 0.1f) {
                    contact.setEnabled(false);
                } else {
                    Vector2 rolePoint = Box2dWorld.metre2pix(role.getBody(), tv2);
                    Vector2 point = Box2dWorld.getContactPoint(contact);
                    boolean hasFootPoint;

                    if (Math.abs(rolePoint.y - point.y) < 20) {
                        hasFootPoint = true;
                    } else {
                        hasFootPoint = false;
                    }

                    contact.setEnabled(hasFootPoint);
                    if (contact.isEnabled()) {
                        if (role.isMoving())
                            contact.setFriction(0);
                        else {
                            contact.setFriction(1000);
                            contact.setRestitution(0);
                        }

                        // Both sides record the contact; endContact removes the ladder's side
                        // again.
                        role.addContacts(ladder);
                        ladder.addContacts(role);
                    }
                }
            }
        } else if (has(RoleWidget.class, oa, ob)) {
            RoleWidget role = get(RoleWidget.class, oa, ob);
            Object another = getOther(role, oa, ob);

            // The role passes through items, cover tiles and monster bullets; gameplay for these
            // is in beginContact.
            if (another instanceof ItemWidget
                    || another instanceof OverlayLayerWidget.CoverTileWidget
                    || another instanceof MonsterBulletWidget) {
                contact.setEnabled(false);
            } else if (another instanceof MonsterWidget) {
                // Monsters are solid to the role only while invincible, which is how they act as
                // platforms.
                contact.setEnabled(((MonsterWidget) another).isInvincible());
                if (contact.isEnabled())
                    role.addContacts((MonsterWidget) another);
            } else if (another instanceof BrickTileWidget) {
                BrickTileWidget brickTile = (BrickTileWidget) another;

                if (brickTile.isHide())
                    contact.setEnabled(false);
                else {
                    contact.setEnabled(true);
                    role.addContacts(brickTile);
                }
            } else if (another instanceof TileWidget) { //物理墙，TileWidget
                TileWidget tile = (TileWidget) another;

                // One-way logic: a platform already stood on stays solid; one touched for the
                // first time this frame becomes solid only if the role's bottom is above the
                // platform's bottom; one evaluated in the previous frame stays passable now and is
                // re-evaluated next frame. Example: role bottom 90 under a platform at 100 passes
                // through, and later checks repeat the test as the role rises.
                if (tile.isThru()) {
                    if (contactEnableThrus.contains(tile, false)) { //已经穿出THRU墙
                        contact.setEnabled(true);
                    } else { //如果不在lastFrameThrus加入thisFrameThrus
                        if (!lastFrameThrus.contains(tile, false)) {
                            thisFrameThrus.add(tile);
                            role.getCollision().getBoundary(tempRect);
                            tile.getCollision().getBoundary(tempRect2);
                            if (tempRect.y > tempRect2.y) { //角色在THRU墙上方，才能踩在墙上
                                contactEnableThrus.add(tile);
                                contact.setEnabled(true);
                            } else
                                contact.setEnabled(false);
                        } else { //如果在lastFrameThrus中，不能穿过THRU墙
                            contact.setEnabled(false);
                        }
                    }
                }

                // Zero friction while moving on THRU tiles keeps the role from snagging on
                // platform edges; standing still uses 1000 so it does not slide.
                if (contact.isEnabled()) {
                    if (tile.isThru()) {
                        //防止与THRU墙平行，互相卡住
                        if (role.isMoving())
                            contact.setFriction(0);
                        else {
                            contact.setFriction(1000);
                        }
                    }
                    role.addContacts(tile);
                }
            } else if (another instanceof MapObject) {
                contact.setEnabled(true);
                if (role.isMoving())
                    contact.setFriction(0);
                else {
                    contact.setFriction(1000);
                }

                role.addContacts(another);
            }
        } else if (isInstance(BossWidget.class, oa, ob)) {
            BossWidget boss = get(BossWidget.class, oa, ob);

            Object another = getOther(boss, oa, ob);

            // Bosses physically ignore both kinds of bullets and cover tiles; damage from player
            // bullets comes through beginContact.
            if (another instanceof MonsterBulletWidget
                    || another instanceof OverlayLayerWidget.CoverTileWidget
                    || another instanceof BulletWidget)
                contact.setEnabled(false);
        } else if (has(MonsterWidget.class, oa, ob)) {
            MonsterWidget monster = get(MonsterWidget.class, oa, ob);

            Object another = getOther(monster, oa, ob);
            if (another instanceof MonsterBulletWidget
                    || another instanceof OverlayLayerWidget.CoverTileWidget) {
                contact.setEnabled(false);
            } else if (monster.isInvincible()) {
                contact.setEnabled(true);
                contact.setFriction(1000);
            } else if (monster.isDeath()) {
                contact.setEnabled(false);
            } else if (monster.isMoveLockX()) {
                contact.setFriction(1000);
            } else
                contact.setFriction(0);
        } else if (has(BulletWidget.class, oa, ob)) {
            contact.setEnabled(false);
        } else if (has(MonsterBulletWidget.class, oa, ob)) {
            contact.setEnabled(false);
        } else if (has(DiamondWidget.class, oa, ob)) {
            DiamondWidget item = get(DiamondWidget.class, oa, ob);
            Object another = getOther(item, oa, ob);

            if (another instanceof RoleWidget) {
                contact.setEnabled(false);

                if (item.isNew) {
                    role.pickUpItem(item);
                    item.shouldRemove(true);

                    playItemGetEffect(item);
                }
            }

            contact.setEnabled(false);
        } else if (has(GoldWidget.class, oa, ob)) {
            GoldWidget item = get(GoldWidget.class, oa, ob);
            Object another = getOther(item, oa, ob);

            if (another instanceof RoleWidget) {
                contact.setEnabled(false);

                if (item.isNew) {
                    role.pickUpItem(item);
                    item.shouldRemove(true);

                    playItemGetEffect(item);
                }
            }

            contact.setEnabled(false);
        } else if (has(BrickChipWidget.class, oa, ob)) {
            BrickChipWidget brickChip = get(BrickChipWidget.class, oa, ob);
            Object another = getOther(brickChip, oa, ob);

            // Brick chips bounce off terrain with restitution 0.5 and pass through everything
            // else.
            if (another instanceof MapObject
                    || another.getClass().equals(TileWidget.class)
                    || another.getClass().equals(BrickTileWidget.class)) {
                contact.setEnabled(true);
                contact.setFriction(10);
                contact.setRestitution(.5f);
            } else {
                contact.setEnabled(false);
            }
        } else if (has(TileWidget.class, oa, ob)) {
            TileWidget tile = get(TileWidget.class, oa, ob);
            // A tile flagged for removal stops colliding at once, before it is pruned.
            if (tile.shouldRemove())
                contact.setEnabled(false);
        } else {
            // Any other pair, for example two unrelated tiles, does not collide.
            contact.setEnabled(false);
        }
    }

    /**
     * Matches the exact runtime class only, not subclasses; false when either body has no user
     * data.
     */
    private boolean has(Class<?> clazz, Object oa, Object ob) {
        return oa != null && ob != null
                && (oa.getClass().equals(clazz) || ob.getClass().equals(clazz));
    }

    /**
     * Returns the first object that is an instance of the class (subclasses included), preferring
     * A, or null.
     */
    private <T> T get(Class<T> clazz, Object oa, Object ob) {
        if (oa != null && ob != null) {
            if (clazz.isInstance(oa))
                return (T) oa;
            else if (clazz.isInstance(ob))
                return (T) ob;
        }

        return null;
    }

    /**
     * Returns the partner of obj using equals; null when obj is neither object or either is null.
     */
    private Object getOther(Object obj, Object oa, Object ob) {
        if (oa != null && ob != null) {
            if (oa.equals(obj))
                return ob;
            else if (ob.equals(obj))
                return oa;
        }

        return null;
    }

    /**
     * Like has, but also matches subclasses.
     */
    private boolean isInstance(Class<?> clazz, Object oa, Object ob) {
        return oa != null && ob != null && (clazz.isInstance(oa) || clazz.isInstance(ob));
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    @Override
    public void endContact(Contact contact) {
        // Exceptions here are swallowed, since endContact can fire while bodies are being
        // destroyed and an exception would escape the physics step.
        try {
            if (contact != null) {
                Fixture fa = contact.getFixtureA();
                Fixture fb = contact.getFixtureB();

                if (fa != null && fb != null && fa.getBody() != null && fb.getBody() != null) {
                    Object oa = fa.getBody().getUserData();
                    Object ob = fb.getBody().getUserData();

                    if (has(SandDriftWidget.class, oa, ob)) {
                        SandDriftWidget sandDrift = get(SandDriftWidget.class, oa, ob);
                        Object another = getOther(sandDrift, oa, ob);
                        if (another instanceof MovableWidget) {
                            ((MovableWidget) another).setInDriftSand(sandDrift, false);
                        }
                    } else if (has(LadderWidget.class, oa, ob)) {
                        // Undoes the contacts only if the last preSolve left the contact enabled,
                        // mirroring where preSolve added them.
                        if (contact.isEnabled()) {
                            LadderWidget ladder = get(LadderWidget.class, oa, ob);
                            Object another = getOther(ladder, oa, ob);
                            if (another instanceof TileWidget) {
                                TileWidget tile = (TileWidget) another;
                                ladder.removeContacts(tile);

                                if (another instanceof RoleWidget) {
                                    role.removeContacts(ladder);
                                }
                            }
                        }

                    } else if (has(RoleWidget.class, oa, ob)) {
                        Object another = getOther(role, oa, ob);

                        // Leaving a THRU platform drops it from the stood-on set so the next touch
                        // is re-evaluated from scratch.
                        if (another instanceof TileWidget) {
                            TileWidget tile = (TileWidget) another;
                            if (tile.isThru())
                                contactEnableThrus.removeValue(tile, false);
                        }

                        role.removeContacts(another);
                    } else if (has(MonsterWidget.class, oa, ob)) {
                        MonsterWidget monster = get(MonsterWidget.class, oa, ob);

                        Object another = getOther(monster, oa, ob);

                        if (another instanceof TileWidget) {
                            TileWidget tile = (TileWidget) another;

                            if (tile instanceof BrickTileWidget) {
                                BrickTileWidget brickTile = (BrickTileWidget) tile;
                                brickTile.removeContacts(monster);
                            }
                        }
                        if (monster.getContactAirWallWidget() == null || !monster.getContactAirWallWidget().equals(another))
                            monster.setContactAirWallWidget(null);
                    }
                }
            }
        } catch (Exception e) {
            //忽略异常，防止崩溃
        }
    }

    /**
     * Reports the role's gold together with the level total maxGold.
     */
    @Override
    public void onUpdateGold() {
        onGameListener.onGold(role.getGold(), maxGold);
    }

    @Override
    public void onUpdateDiamond() {
        onGameListener.onDiamond(role.getDiamond());
    }

    /**
     * The life display is frozen after victory; if the role is flagged dead but has lives left it
     * respawns 10 px above the last save point or at its start cell, e.g. start cell (2,3) with 32
     * px tiles gives (64,96).
     */
    @Override
    public void onUpdateLife(boolean isDrop) {
        if (!isVictory) {
            onGameListener.onLife(role.getLife(), isDrop);
        }

        if (role.getLife() > 0 && role.isDeath()) {
            role.playHurt();
            if (savePoint != null)
                role.forcePosition(savePoint.getX(), savePoint.getY() + 10);
            else
                role.forcePosition(rolePoint.getMx() * map.getTileWidth(), rolePoint.getMy() * map.getTileHeight());
            role.setDeath(false);
        }
    }

    @Override
    public void onUpdateBullet() {
        onGameListener.onBullet(role.getBulletCount(), role.getMaxBulletCount());
    }

    @Override
    public void onPlayGrowUp(boolean isPlaying) {
    }

    @Override
    public void onUpdateTime() {
        onGameListener.onTime(role.getGameTime());
    }

    /**
     * Continues with exactly one life and the stored game time; without a save point the role
     * appears one row above its start cell, e.g. (2,3) with 32 px tiles gives (64,128).
     */
    public void resurrectOne() {
        role.setLife(1);
        role.setGameTime(gameTime);
        role.playHurt();

        if (savePoint != null)
            role.forcePosition(savePoint.getX(), savePoint.getY() + 10);
        else
            role.forcePosition(rolePoint.getMx() * map.getTileWidth(), (rolePoint.getMy() + 1) * map.getTileHeight());

        role.setDeath(false);
    }

    /**
     * Same as resurrectOne but restores the configured starting life count.
     */
    public void resurrect() {
        role.setLife(Config.LIFE.getVal());
        role.setGameTime(gameTime);
        role.playHurt();

        if (savePoint != null)
            role.forcePosition(savePoint.getX(), savePoint.getY() + 10);
        else
            role.forcePosition(rolePoint.getMx() * map.getTileWidth(),
                    (rolePoint.getMy() + 1) * map.getTileHeight());

        role.setDeath(false);
    }

    /**
     * Frame pipeline: nothing runs after victory, and while the grow-up animation plays only the
     * role acts and physics stays frozen; otherwise per-frame queues are cleared before the
     * physics step so contact callbacks can refill them.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (!isVictory) {
            if (role.isPlayingGrowUp()) {
                role.act(delta);
            } else {
                thisFrameThrus.clear();
                breakBricks.clear();
                movedBricks.clear();

                DebugUtils.resetCounter("preSolve");
                DebugUtils.timing();
                // 物理效果
                Box2dWorld.act(delta);

                // Static and marker lists act before players, bullets and monsters.
                act(delta, driftSands, savePoints, guidePoints, effects, ladders, obstacles, items);
                act(delta, players, bullets, monsters, bosses);

                // 不考虑物理碰撞，需要采用自己的方式,由于有些效果，需要避免地图，故此，只考虑地图
                updateCollision(delta, effects);

                // The update passes run in a fixed order: updateBrokenBrick consumes chips from
                // updateObstacleCollision, and updateHiddenItem reads the same brick queues after
                // them.
                updateRoleCollision();
                updateObstacleCollision();
                updateBulletStatus();
                updateMonsterStatus();
                updateItemStatus();
                updateBrokenBrick();
                updateHiddenItem();

                // Keeps this frame's first-touch THRU platforms for the next preSolve, which
                // leaves them passable for one frame.
                lastFrameThrus.clear();
                lastFrameThrus.addAll(thisFrameThrus);
            }
        }
    }

    /**
     * Widgets with view bounds act only when doAction accepts the current map view; widgets
     * without them always act.
     */
    private final void act(float delta, Array<MovableWidget>... arrays) {
        Rectangle viewBounds = map.getViewBounds();
        for (Array<MovableWidget> array : arrays)
            for (MovableWidget actor : array) {
                if (actor.getViewBounds() != null) {
                    if (actor.doAction(viewBounds))
                        actor.act(delta);
                } else
                    actor.act(delta);
            }
    }

    /**
     * 对原有事件状态进行检测，如果有事件状态，那么对此附加状态进行改变
     *
     * @param delta
     */
    private final void updateCollision(float delta, Array<MovableWidget> array) {
        float maxWidth = map.getTileWidth() - 5, maxHeight = map.getTileHeight() - 5;
        float offset = .2f;
        Rectangle viewBounds = map.getViewBounds();
        for (int i = 0; i < array.size; i++) {
            MovableWidget cw = array.get(i);
            if (cw.doAction(viewBounds) && cw.isMoving()) {
                float ox = cw.getForceX(delta), oy = cw.getForceY(delta);

                if (Math.abs(ox) > maxWidth)
                    if (ox > 0)
                        ox = maxWidth;
                    else
                        ox = -maxWidth;

                if (Math.abs(oy) > maxHeight)
                    if (oy > 0)
                        oy = maxHeight;
                    else
                        oy = -maxHeight;

                boolean isThroughX = false, isForceY = false;

                Collision collision = cw.getCollision();
                collision.getBoundary(collisionRect);

                // X is resolved before Y; Y is always resolved even if X was blocked.
                if (ox != 0) { // 始终先算X在算Y，如果X有问题，也需要算Y来处理，因为动态X，有可能该X由于碰到Y轴
                    collisionTiles.clear();
                    temp.set(collision);
                    temp.offset(ox, 0);

                    if (ox < 0)
                        mapRect.dir = Direction.left;
                    else
                        mapRect.dir = Direction.right;

                    getCollision(cw, temp, mapRect, collisionTiles);
                    if (collisionTiles.size > 0) {
                        // For a leftward move the nearest blocking wall is the one with the
                        // largest right edge, and the widget stops 0.2 px to its right: box x 100
                        // and wall right edge 96 give ox = 96 - 100 + 0.2 = -3.8.
                        if (ox < 0) { //向左移动
                            float left = Integer.MIN_VALUE;
                            for (TileWidget widget : collisionTiles) {
                                // Passable tiles only exchange events with the widget and never
                                // limit the move.
                                if (widget.isThrough(cw, mapRect.dir)) {
                                    if (widget.hasEvent(cw, mapRect.dir)) {
                                        widget.updateCollision(cw, widget, mapRect.dir, false);
                                        cw.updateCollision(cw, widget, mapRect.dir, false);
                                    }
                                } else {
                                    widget.updateCollision(cw, widget, mapRect.dir, true);
                                    cw.updateCollision(cw, widget, mapRect.dir, true);

                                    widget.getCollision().getBoundary(tempRect);
                                    left = Math.max(tempRect.x + tempRect.width, left);
                                }
                            }
                            if (left != Integer.MIN_VALUE)
                                ox = left - collisionRect.x + offset;
                        } else { //向右移动
                            // For a rightward move the nearest wall has the smallest left edge,
                            // and the widget stops flush with it: x 100 and width 20 against a
                            // wall at 125 give ox = 5.
                            float right = Integer.MAX_VALUE;
                            for (TileWidget widget : collisionTiles) {
                                if (widget.isThrough(cw, mapRect.dir)) {
                                    if (widget.hasEvent(cw, mapRect.dir)) {
                                        widget.updateCollision(cw, widget, mapRect.dir, false);
                                        cw.updateCollision(cw, widget, mapRect.dir, false);
                                    }
                                } else {
                                    widget.updateCollision(cw, widget, mapRect.dir, true);
                                    cw.updateCollision(cw, widget, mapRect.dir, true);
                                    //寻找在右边的墙中离人物X轴最近的那一个
                                    widget.getCollision().getBoundary(tempRect);
                                    right = Math.min(tempRect.x, right);
                                }
                            }
                            if (right != Integer.MAX_VALUE)
                                ox = right - (collisionRect.x + collisionRect.width);
                        }
                    }
                }

                if (oy != 0) {
                    collisionTiles.clear();
                    temp.set(collision);

                    if (isThroughX)
                        temp.offset(ox, oy);
                    else
                        temp.offset(0, oy);

                    if (oy < 0)
                        mapRect.dir = Direction.bottom;
                    else
                        mapRect.dir = Direction.top;

                    getCollision(cw, temp, mapRect, collisionTiles);

                    if (collisionTiles.size > 0) {
                        // Moving up, the lowest ceiling bottom limits the move so the widget's top
                        // ends flush with it.
                        if (oy > 0) {
                            float bottom = Integer.MAX_VALUE;
                            for (TileWidget widget : collisionTiles) {
                                if (widget.isThrough(cw, mapRect.dir)) {
                                    if (widget.hasEvent(cw, mapRect.dir)) {
                                        widget.updateCollision(cw, widget, mapRect.dir, false);
                                        cw.updateCollision(cw, widget, mapRect.dir, false);
                                    }
                                } else {
                                    widget.updateCollision(cw, widget, mapRect.dir, true);
                                    cw.updateCollision(cw, widget, mapRect.dir, true);
                                    //寻找在上方的墙中离人物Y轴最近的那一个
                                    widget.getCollision().getBoundary(tempRect);
                                    bottom = Math.min(tempRect.y, bottom);
                                }
                            }
                            if (bottom != Integer.MAX_VALUE)
                                oy = bottom - (collisionRect.y + collisionRect.height);
                        } else {
                            float top = Integer.MIN_VALUE;

                            float cx = collisionRect.x + collisionRect.width / 2;
                            tempLine.set(cx,
                                    collisionRect.y + collisionRect.height, cx,
                                    collisionRect.y);

                            for (TileWidget widget : collisionTiles) {
                                widget.getCollision().getBoundary(tempRect);
                                // Moving down, only tiles whose top is above the widget's bottom
                                // minus 10 count, so a tile at top 100 blocks a widget at bottom
                                // 95 but not one at 85; the highest such top becomes the landing
                                // height.
                                if (collisionRect.y > tempRect.y + tempRect.height - 10) {
                                    if (widget.isThrough(cw, mapRect.dir)) {
                                        if (widget.hasEvent(cw, mapRect.dir)) {
                                            widget.updateCollision(cw, widget, mapRect.dir, false);
                                            cw.updateCollision(cw, widget, mapRect.dir, false);
                                        }
                                    } else {
                                        widget.updateCollision(cw, widget, mapRect.dir, true);
                                        cw.updateCollision(cw, widget, mapRect.dir, true);
                                        //寻找在下方的墙中离人物Y轴最近的那一个
                                        top = Math.max(tempRect.y + tempRect.height, top);
                                    }
                                }
                            }

                            if (top != Integer.MIN_VALUE && !isForceY)
                                oy = top - collisionRect.y;
                        }
                    }

                }

                // 仅当是角色的时候，才限制在地图范围内
                if (cw instanceof RoleWidget) {
                    float nx = collisionRect.x + ox;
                    if (nx < 0
                            || nx + collisionRect.width > map.getMapWidth())
                        ox = 0;
                }

                // 每个碰撞都需要移动，因为怪物并非只需要Y轴已经好了，而是X轴有可能都需要调整
                ((Actor) cw).moveBy(ox, oy);

                // Bricks flagged for removal during this move are queued for breaking, once each.
                for (TileWidget tile : collisionTiles) {
                    if (tile instanceof BrickTileWidget && tile.shouldRemove()) {
                        if (!breakBricks.contains((BrickTileWidget) tile, false))
                            breakBricks.add((BrickTileWidget) tile);
                    }
                }
            }
        }
    }

    private final void updateRoleCollision() {
        // With the magnet on, its tag rectangle attracts eatable items: closed chests open at
        // once, other items that are not already moving fly toward the role.
        if (role.getMagnet().isOn()) {
            Rectangle rectangle = (Rectangle) role.getMagnet().getTag();
            for (MovableWidget movableWidget : items) {
                ItemWidget item = (ItemWidget) movableWidget;
                if (item.getCollision().isCollision(rectangle) && item.eatable)
                    if (item.chest && !item.isChestOpen())
                        doGetItem(item);
                    else if (!item.chest && !item.isMoving()) {
                        item.moveTo(role);
                    }
            }
        }

        // Releases the current guide once the role no longer overlaps it, so it can fire again.
        if (guide != null && guide.isOn() && !guide.isCollision(role.getCollision())) {
            guide.setOn(false);
        }

        if (role.isPlayJumpEffect()) {
            PsdAnimation animation = MapUtil.translate("object", "eff3");
            // Spreads ROLE_JUMP_EFFECT over all frames, e.g. 0.4 s over 8 frames gives 0.05 s per
            // frame.
            animation.animation.setFrameDuration(GameConfig.ROLE_JUMP_EFFECT / animation.length);
            PsdAnimateWidget animate = new PsdAnimateWidget(animation);
            animate.setPosition(role.getX(Align.center) - 60, role.getY(), Align.center);
            effectLayer.addEffect(animate); //需要使用effectLayer来统一管理渲染器，防止深度穿透
        }

        role.getCollision().getBoundary(tempRect);
        // Falling below y 0 in world metres starts the death animation; when it completes,
        // onUpdateLife(true) respawns the role if lives remain.
        if (role.getBody().getPosition().y < 0 && !role.isDeath()) {
            SoundUtil.playSound("sounds/collisionSunkens");
            role.playDeath(new OnPlayOnceListener() {

                @Override
                public void onComplete(TileWidget tileWidget) {
                    onUpdateLife(true);
                }
            });
        }

        // Follows the role with the configured camera offset every frame.
        map.setCenter((int) role.getX() + GameConfig.CAMERA_OFFSET_X, (int) role.getY() + GameConfig.CAMERA_OFFSET_Y, true);
    }

    private final void updateObstacleCollision() {
        Rectangle viewBounds = map.getViewBounds();
        for (MovableWidget obstacle : obstacles) {
            ObstacleWidget obstacleWidget = (ObstacleWidget) obstacle;

            // Lets each obstacle react to the role in view; rolling stones are also reported to
            // the listener.
            if (obstacleWidget.checkListener(role, viewBounds)) {
                if (obstacleWidget.isRollingStone())
                    onGameListener.onRollingStone(obstacleWidget);
            }

            // Obstacles flagged to break hand their pieces to brickPieces, which updateBrokenBrick
            // turns into effects later this frame.
            if (obstacleWidget.isShouldBreak())
                obstacleWidget.getPieces(brickPieces);
        }

        for (int i = 0; i < obstacles.size; i++) {
            ObstacleWidget obstacleWidget = (ObstacleWidget) obstacles.get(i);

            if (obstacleWidget.shouldRemove()) {
                // Stepping i back after removeIndex keeps the next element from being skipped.
                obstacles.removeIndex(i);
                i--;
            }
        }
    }

    private final void updateBulletStatus() {
        for (int i = 0; i < bullets.size; i++) {
            PsdAnimateWidget effect = null;
            MovableWidget bulletWidget = bullets.get(i);
            if (bulletWidget.shouldRemove()) {
                bullets.removeIndex(i);
                i--;
            } else {
                // Live bullets may carry a pending hit effect, which is handed to the effect
                // layer.
                if (bulletWidget instanceof BulletWidget)
                    effect = ((BulletWidget) bulletWidget).getHitEffect();
                else if (bulletWidget instanceof MonsterBulletWidget)
                    effect = ((MonsterBulletWidget) bulletWidget).getHitEffect();
            }

            if (effect != null) {
                effectLayer.addEffect(effect);
            }
        }
    }

    private final void updateMonsterStatus() {
        updateMonsterStatus(monsters);
        updateMonsterStatus(bosses);
    }

    /**
     * Dead normal monsters leave the list and move to the effect layer to finish dying, while a
     * dead boss stays in its list and shows the victory point; live monsters check the role and
     * may add a summoned bullet to bullets.
     */
    private final void updateMonsterStatus(Array<MovableWidget> monsters) {
        MonsterWidget monster = null;
        for (int i = 0; i < monsters.size; i++) {
            MovableWidget movableWidget = monsters.get(i);
            if (movableWidget instanceof MonsterWidget) {
                monster = (MonsterWidget) movableWidget;
                if (monster.isDeath()) {
                    monster.playDeath();
                    if (movableWidget instanceof BossWidget) {
                        if (victoryPoint != null)
                            victoryPoint.show();
                    } else {
                        monsters.removeIndex(i);
                        i--;

                        effectLayer.addEffect(monster);
                    }
                } else {
                    monster.checkListener(role);

                    if (monster.hasSummonBullet()) {
                        MonsterBulletWidget bulletWidget = monster
                                .getSummonBullet();
                        bullets.add(bulletWidget);
                    }
                }
            }

            // Boss per-frame outputs: screen shake, the drop arrow 10 px right of the boss,
            // summoned obstacles and monsters appended to the lists (a monster goes into the list
            // passed in), summoned items popped, summoning effects and life updates.
            if (monster instanceof BossWidget) {
                BossWidget boss = (BossWidget) monster;
                if (boss.isPlayShake()) {
                    onGameListener.onShake();
                }

                if (bossDropArrow != null) {
                    bossDropArrow.setX(boss.getX() + 10);
                    bossDropArrow.setVisible(boss.isShowArrow());
                }

                if (boss.hasSummonObstacle()) {
                    ObstacleWidget obstacleWidget = boss.getSummonObstacle();
                    if (obstacleWidget != null) {
                        obstacles.add(obstacleWidget);
                    }
                }

                if (boss.hasSummonMonster()) {
                    MonsterWidget monsterWidget = boss.getSummonMonster();
                    if (monsterWidget != null) {
                        monsters.add(monsterWidget);
                    }
                }

                if (boss.hasSummonItem()) {
                    ItemWidget itemWidget = boss.getSummonItem();
                    if (itemWidget != null) {
                        popItem(itemWidget, true);
                    }
                }

                if (boss.hasSummoningEffects()) {
                    MovableWidget effect = boss.getSummoningEffects();
                    if (effect != null)
                        effectLayer.addEffect(effect);
                }

                if (boss.updateLife())
                    onGameListener.onBossLife(boss.getLife(), boss.getLifeSource());
            }
        }
    }

    private final void updateItemStatus() {
        for (int i = 0; i < items.size; i++) {
            ItemWidget item = (ItemWidget) items.get(i);
            // Removed items leave the list; those with a move target are unflagged and handed to
            // the effect layer so their flight animation continues there.
            if (item.shouldRemove()) {
                items.removeIndex(i);
                i--;

                if (item.getMoveTo() != null) {
                    item.shouldRemove(false);
                    effectLayer.addEffect(item);
                }
            }
        }
    }

    /**
     * Broken bricks spawn chips and kill every monster touching them, then forget those contacts;
     * bumped bricks kill their monsters too but keep their contacts; chips then become effects and
     * finished effects are pruned.
     */
    private final void updateBrokenBrick() {
        for (BrickTileWidget brickTile : breakBricks) {
            brickTile.getPieces(brickPieces);

            for (MonsterWidget monster : brickTile.getContacts()) {
                monster.rotationDeath();
                monster.injury(role, true);
            }

            brickTile.cleanContacts();
        }

        for (BrickTileWidget brickTile : movedBricks) {
            for (MonsterWidget monster : brickTile.getContacts()) {
                monster.rotationDeath();
                monster.injury(role, true);
            }
        }

        for (BrickChipWidget chipWidget : brickPieces) {
            effects.add(chipWidget);
        }

        for (int i = 0; i < effects.size; i++) {
            MovableWidget effect = effects.get(i);
            if (effect.shouldRemove()) {
                effects.removeIndex(i);
                i--;
            }
        }

        brickPieces.clear();
    }

    /**
     * Each broken or bumped brick may release one item per frame, thrown upward.
     */
    private final void updateHiddenItem() {
        for (BrickTileWidget brickTile : breakBricks)
            updateHiddenItem(brickTile, true);

        for (BrickTileWidget brickTile : movedBricks)
            updateHiddenItem(brickTile, true);
    }

    /**
     * A gold stack of more than one coin releases a fresh item "18" at its position and loses one
     * coin while staying on the brick; any other carried item is released and the brick emptied.
     * Example: gold 3 gives a coin on bumps one and two (3, 2, 1) and releases the carrier itself
     * on bump three. Random bricks yield one random item once.
     */
    private final void updateHiddenItem(BrickTileWidget brickTile,
                                        boolean setLinearVelocityY) {
        ItemWidget item = null;
        if (brickTile.getCarryItem() != null) {
            item = brickTile.getCarryItem();
            if (item.isGold && item.gold > 1) {
                ItemWidget goldWidget = createItem("18");
                goldWidget.setPosition(item.getX(), item.getY());
                item.gold--;
                item = goldWidget;
            } else
                brickTile.setCarryItem(null);
        } else if (brickTile.isRandomItem()) {
            brickTile.setRandomItem(false);
            item = createRandomItemTmx();
            item.setPosition(brickTile.getX(), brickTile.getY());
        }

        popItem(item, setLinearVelocityY);
    }

    private final ItemWidget createRandomItem() {
        // MathUtils.random(int) is inclusive, so the index ranges over every entry from 0 to
        // length - 1.
        int index = MathUtils.random(GameConfig.CHEST_RANDOM_ITEMS.length - 1);
        return createItem(GameConfig.CHEST_RANDOM_ITEMS[index]);
    }

    private final ItemWidget createRandomItemTmx() {
        int index = MathUtils.random(GameConfig.Tist_RANDOM_ITEMS.length - 1);
        return createItem(GameConfig.Tist_RANDOM_ITEMS[index]);
    }

    /**
     * Builds an item from the shared tile config, initialised against the MapData singleton and
     * set to act regardless of view culling.
     */
    protected final ItemWidget createItem(String id) {
        MapTiledConfig config = MapTiledConfig.getInstance();

        TiledMapTile mapTile = config.getMapTile(id);
        TileAttrMap tileAttrMap = config.getAttrMap(id);

        ItemWidget itemWidget = new ItemWidget(mapTile);
        itemWidget.initMapAttrs(tileAttrMap, mapTile, MapData.getInstance());
        itemWidget.setActionAlways(true);

        return itemWidget;
    }

    /**
     * Null or bodiless items are ignored; otherwise the item becomes visible and dropping,
     * optionally launched upward at 7.5, and only becomes eatable after ITEM_EAT_TIME so it is not
     * collected the instant it spawns.
     */
    private final void popItem(final ItemWidget item,
                               boolean setLinearVelocityY) {
        if (item != null && item.getBody() != null) {
            item.setEatable(false);
            item.setDroping(true);
            item.setActionAlways(true);
            item.setHiding(false);

            if (setLinearVelocityY)
                item.setLinearVelocityY(7.5f);

            // Gold homes in on the role immediately.
            if (item.isGold)
                item.moveTo(role);

            addAction(Actions.delay(GameConfig.ITEM_EAT_TIME, new Action() {

                @Override
                public boolean act(float delta) {
                    item.setEatable(true);
                    return true;
                }
            }));

            items.add(item);
        }
    }

    private final void playChestGoldEffect(final ItemWidget item, float delay) {
        addAction(Actions.delay(delay, new Action() {

            @Override
            public boolean act(float delta) {
                // Each coin starts at a random horizontal offset of up to 25 px from the chest
                // centre with gravity -700 and jump 500, then flies to the role inside the effect
                // layer.
                float ox = MathUtils.random(-25, 25), gravity = -700, jumping = 500;
                GoldWidget gold = new GoldWidget(MapUtil.translateArray("skins",
                        "ob18"), gravity, jumping, ox);

                gold.setPosition(item.getX(Align.center) + ox, item.getY(Align.center), Align.center);
                gold.dropAndMoveTo(role);

                effectLayer.addEffect(gold);

                return true;
            }
        }));
    }

    private final void playChestItemEffect(final ItemWidget item, float delay) {
        addAction(Actions.delay(delay, new Action() {

            @Override
            public boolean act(float delta) {
                // The random item appears at the chest's collision centre with a random sideways
                // velocity within ±1.5, upward 4.5 and reduced gravity 0.3.
                item.getCollision().getBoundary(tempRect);

                ItemWidget randomItem = createRandomItem();
                randomItem.setPosition(tempRect.x + tempRect.width / 2, tempRect.y + tempRect.height / 2, Align.center);
                randomItem.setLinearVelocity(MathUtils.random(-1.5f, 1.5f),
                        4.5f);

                randomItem.setGravityScale(.3f);

                items.add(randomItem);
                return true;
            }
        }));
    }

    private final void playChestDiamondEffect(final ItemWidget item, float delay) {
        addAction(Actions.delay(delay, new Action() {

            @Override
            public boolean act(float delta) {
                // Diamonds spread wider than coins, up to 35 px either way.
                float ox = MathUtils.random(-35, 35), gravity = -700, jumping = 500;
                DiamondWidget diamond = new DiamondWidget(
                        MapUtil.translateArray("skins", "ob49"), gravity, jumping,
                        ox);
                diamond.setPosition(item.getX(Align.center) + ox, item.getY(Align.center), Align.center);
                diamond.dropAndMoveTo(role);

                effectLayer.addEffect(diamond);

                return true;
            }
        }));
    }

    private final void doGetItem(final ItemWidget item) {
        // A chest opens only once and is credited to the role right away; the opening callback
        // schedules its contents.
        if (item.chest) {
            if (!item.isChestOpen()) {
                item.openChest(new Runnable() {

                    @Override
                    public void run() {
                        float step = 0.15f;

                        // Configured contents are spawned 0.15 s apart and the chest is removed
                        // one step after the last, e.g. 3 items at 0, 0.15 and 0.3 s, removed at
                        // (3 + 1) * 0.15 = 0.6 s.
                        if (item.items > 0) {//如果有配置随机点
                            for (int i = 0; i < item.items; i++) {
                                playChestItemEffect(item, i * step);
                            }

                            addAction(Actions.delay((item.items + 1) * step, new Action() {
                                @Override
                                public boolean act(float delta) {
                                    item.shouldRemove(true);
                                    return true;
                                }
                            }));
                        } else {//随机金币和钻石
                            // Otherwise the gold and diamond counts become a shuffled list of coin
                            // or diamond flags, so a chest with 2 gold and 1 diamond fires three
                            // effects at 0, 0.15 and 0.3 s in random order and is removed at 0.45
                            // s.
                            Array<Boolean> array = new Array<>(
                                    item.gold + item.diamond);
                            int i;
                            for (i = 0; i < item.gold; i++) {
                                array.add(false);
                            }
                            for (i = 0; i < item.diamond; i++) {
                                array.add(true);
                            }

                            array.shuffle();

                            for (i = 0; i < array.size; i++) {
                                boolean isDiamond = array.get(i);
                                if (isDiamond)
                                    playChestDiamondEffect(item, i * step);
                                else
                                    playChestGoldEffect(item, i * step);
                            }

                            addAction(Actions.delay(array.size * step,
                                    new Action() {

                                        @Override
                                        public boolean act(float delta) {
                                            item.shouldRemove(true);
                                            return true;
                                        }
                                    }));
                        }
                    }
                });

                role.pickUpItem(item);
            }
        } else {
            // Collecting a falling-type item starts every other visible, not-yet-removed item
            // dropping.
            if (item.fall) {
                Rectangle viewBounds = map.getViewBounds();
                for (int i = 0; i < items.size; i++) {
                    ItemWidget iw = (ItemWidget) items.get(i);
                    if (!iw.shouldRemove() && iw.getCollision().isCollision(viewBounds))
                        iw.setDroping(true);
                }
            }

            // Normal pickup: credit the role, retire the item, stop it from always acting, show
            // the effect and notify the listener.
            role.pickUpItem(item);
            item.shouldRemove(true);
            item.setActionAlways(false);

            playItemGetEffect(item);
            onGameListener.onGetItem(item);
        }
    }

    private final void playItemGetEffect(TileWidget item) {
        ParticleWidget particleWidget = new ParticleWidget(
                "particle/star.particle");

        // The stars appear halfway between the item and the role, shifted by xingxingX and
        // xingxingY.
        float cx = (item.getX(Align.center) + role.getX(Align.center)) / 2;
        float cy = (item.getY(Align.center) + role.getY(Align.center)) / 2;
        particleWidget.setPosition(GameConfig.xingxingX + cx, GameConfig.xingxingY + cy, Align.center);
        effectLayer.addEffect(particleWidget);
    }

    @Override
    public void onSetCarries(Array<HiddenItemLayerWidget.ItemPack> carries) {
        // Hidden carried gold also counts toward the level total, and the display is refreshed.
        for (HiddenItemLayerWidget.ItemPack itemPack : carries) {
            maxGold += itemPack.carry.gold;
        }

        onUpdateGold();
    }

    /**
     * Converts the probe box to a tile viewport, then collects hits from each layer; for this
     * layer it supplies air walls to monsters, obstacles to the role, and ladders to both,
     * skipping the widget itself.
     */
    protected final void getCollision(MovableWidget cw, Collision c, MapRect mapRect, Array<TileWidget> out) {
        map.getTileViewport(c.getBoundary(tempRect), mapRect);
        for (MapLayerWidget mapLayerWidget : layers) {
            if (mapLayerWidget.equals(this)) {
                if (cw instanceof MonsterWidget) {
                    for (MovableWidget widget : airwalls) {
                        if (widget.isCollision(c))
                            out.add((TileWidget) widget);
                    }
                }

                if (cw instanceof RoleWidget) {
                    for (MovableWidget widget : obstacles) {
                        if (widget.isCollision(c))
                            out.add((TileWidget) widget);
                    }
                }

                if (cw instanceof RoleWidget || cw instanceof MonsterWidget) {
                    for (MovableWidget widget : ladders) {
                        if (!widget.equals(cw) && widget.isCollision(c))
                            out.add((TileWidget) widget);
                    }
                }
            } else
                mapLayerWidget.getCollision(c, mapRect, out);
        }
    }

    public void setRoutings(Array<MapObjects> routings) {
        for (MapObjects mapObjects : routings) {
            for (int i = 0; i < mapObjects.getCount(); i++) {
                MapObject mapObject = mapObjects.get(i);
                Polyline polyline = MapUtil.createPolyline(mapObject);
                if (polyline != null) {
                    // The vertex array is flat x,y pairs, so length above 2 means at least two
                    // points; each route goes to every monster, boss, ladder and obstacle whose
                    // view bounds contain its first vertex.
                    float[] fs = polyline.getTransformedVertices();
                    if (fs.length > 2) {
                        int sx = (int) fs[0], sy = (int) fs[1];

                        for (MovableWidget widget : monsters) {
                            if (widget.getViewBounds().contains(sx, sy)) {
                                widget.setRouting(polyline, mapObject, map);
                            }
                        }

                        for (MovableWidget widget : bosses) {
                            if (widget.getViewBounds().contains(sx, sy)) {
                                widget.setRouting(polyline, mapObject, map);
                            }
                        }

                        for (MovableWidget widget : ladders) {
                            if (widget.getViewBounds().contains(sx, sy)) {
                                widget.setRouting(polyline, mapObject, map);
                            }
                        }

                        for (MovableWidget widget : obstacles) {
                            if (widget.getViewBounds().contains(sx, sy)) {
                                widget.setRouting(polyline, mapObject, map);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setGuides(Array<MapObjects> guides) {
        for (MapObjects mapObjects : guides) {
            for (int i = 0; i < mapObjects.getCount(); i++) {
                MapObject mapObject = mapObjects.get(i);
                if (mapObject instanceof RectangleMapObject) {
                    RectangleMapObject object = (RectangleMapObject) mapObject;
                    Rectangle rectangle = object.getRectangle();
                    for (MovableWidget movableWidget : guidePoints) {
                        GuideWidget guide = (GuideWidget) movableWidget;
                        // Every guide overlapping the rectangle takes its "name" property as image
                        // name; a guide overlapping several rectangles keeps the last one.
                        if (guide.getCollision().isCollision(rectangle)) {
                            String name = mapObject.getProperties().get("name", String.class);
                            guide.setImageName(name);
                        }
                    }
                }
            }
        }
    }

    public void setSavePoints(Array<MapObjects> saves) {
        for (MapObjects mapObjects : saves) {
            for (int i = 0; i < mapObjects.getCount(); i++) {
                MapObject mapObject = mapObjects.get(i);
                if (mapObject instanceof RectangleMapObject) {
                    RectangleMapObject object = (RectangleMapObject) mapObject;
                    Rectangle rectangle = object.getRectangle();
                    // Rectangle objects become extra save points with no attribute map and no tile
                    // cell, so they are never victory points.
                    SavePointWidget savePoint = new SavePointWidget(rectangle);
                    savePoint.initMapAttrs(null, null, null);

                    savePoints.add(savePoint);
                }
            }
        }
    }

    public void setBossArea(Array<MapObjects> bossArea) {
        // Only the single tracked boss receives the area.
        if (boss != null)
            boss.setBossArea(bossArea);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The boss background fill is drawn under all widgets of this layer.
        if (bgColor != null) {
            GdxUtils.fill(batch, map.getViewBounds(), bgColor);
        }

        // Later lists paint on top; role, bosses, ladders and drift sands are not drawn here but
        // are exposed through getFrontWidget.
        draw(batch, parentAlpha, savePoints, guidePoints, airwalls);
        draw(batch, parentAlpha, obstacles, monsters, items, bullets, effects);
    }

    /**
     * Culls with doAction against the current view and always leaves the role out.
     */
    private final void draw(Batch batch, float parentAlpha, Array<MovableWidget>... arrays) {
        Rectangle viewBounds = map.getViewBounds();

        //显示渲染器
        for (Array<MovableWidget> array : arrays)
            for (MovableWidget actor : array)
                if (!actor.equals(role) && actor.doAction(viewBounds))
                    actor.draw(batch, parentAlpha);
    }

    public final void addBullet(BulletWidget bulletWidget) {
        bullets.add(bulletWidget);
    }

    public final RoleWidget getRoleWidget() {
        return role;
    }

    /**
     * 获取主要对象的渲染。包括：Boss，Role，Ladder，流沙， 避免角色深度被其他怪物遮挡
     *
     * @return
     */
    public final Array<Array<MovableWidget>> getFrontWidget() {
        Array<MovableWidget> roleArray = new Array<>();
        roleArray.add(role);

        Array<Array<MovableWidget>> array = new Array<>();
        array.add(bosses);
        array.add(roleArray);
        array.add(ladders);
        array.add(driftSands);

        return array;
    }

    public int getMaxGold() {
        return maxGold;
    }

    /**
     * Also kept for resurrect and resurrectOne to restore.
     */
    public final void setGameTime(float gameTime) {
        this.gameTime = gameTime;
        role.setGameTime(gameTime);
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
        // Propagates the stage to every widget in the acting lists; effects, save points, guides,
        // air walls and drift sands are not included.
        setStage(stage, ladders, obstacles, items, players, bullets, monsters, bosses);
    }

    public final void setStage(Stage stage, Array<MovableWidget>... arrays) {
        for (Array<MovableWidget> array : arrays) {
            setStage(stage, array);
        }
    }

    public final void setStage(Stage stage, Array<MovableWidget> array) {
        for (MovableWidget movableWidget : array) {
            ((TileWidget) movableWidget).setStage(stage);
        }
    }
}
