/*
 * Runs one level's HUD: it builds score, timer, boss and item widgets from a PSD layout and turns
 * game callbacks from the map into text, animations and dialogs. The constructor records the level
 * and starts music. onCreate wires the HUD widgets. onAddToScreen puts the tile-map page beneath
 * the HUD, pauses it and opens the entry dialog, and onViewportChange shifts the side panels and
 * installs the control listeners. The number of open dialogs drives play: onDialogChange pauses
 * the map and stops the role while any dialog is open. A first-time guide walks the player through
 * the move, fire and jump buttons, and an online-time chest grants diamonds.
 */
package lorvinia.pages;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.Event;

import psd.framework.PsdReflectStageGroup;
import psd.lg0311.DialogAdapter;
import psd.lg0311.PsdApplicationAdapter;
import psd.lg0311.utils.GdxUtils;
import psd.lg0311.widget.ColorWidget;
import psd.lg0311.widget.FntWidget;
import psd.lg0311.widget.ProgressBarWidget;
import psd.lg0311.widget.SpineWidget;
import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;
import psd.reflect.PsdImage;

import sdk.gamelg.GameUse;

import lorvinia.actions.OnlineDiamondTimer;
import lorvinia.configs.Config;
import lorvinia.configs.GameConfig;
import lorvinia.game.gt.GT;
import lorvinia.pages.dialogs.GameFailureDialog;
import lorvinia.pages.dialogs.GameGuideDialog;
import lorvinia.pages.dialogs.GameInDialog;
import lorvinia.pages.dialogs.GameInDropDialog;
import lorvinia.pages.dialogs.GameOnlineDialog;
import lorvinia.pages.dialogs.GamePauseDialog;
import lorvinia.pages.dialogs.GameRate;
import lorvinia.pages.dialogs.GameResurrectionDialog;
import lorvinia.pages.dialogs.GameWinDialog;
import lorvinia.pages.dialogs.MenuByDiamondDialog;
import lorvinia.pages.dialogs.WaringDialog;
import lorvinia.pages.listeners.OnDialogListener;
import lorvinia.pages.listeners.OnGameListener;
import lorvinia.pages.listeners.OnUserDataChangeListener;
import lorvinia.pages.listeners.OnlineDiamondTimerListener;
import lorvinia.pages.widgets.BackgroundWidget;
import lorvinia.pages.widgets.GameTmxWidget;
import lorvinia.pages.widgets.tiles.AnimationTileWidget;
import lorvinia.pages.widgets.tiles.ItemWidget;
import lorvinia.pages.widgets.tiles.ObstacleWidget;
import lorvinia.pages.widgets.tiles.RoleWidget;
import lorvinia.records.GameData;
import lorvinia.records.OnlineDiamond;
import lorvinia.records.UserData;
import lorvinia.utils.DebugUtils;
import lorvinia.utils.RadialSpriteActor;
import lorvinia.utils.SoundUtil;
import lorvinia.utils.Superm3PsdAdapter;

/***
 * 游戏界面
 *
 */
@PsdAn("scenes/gameui.json")
public class GamePage extends Superm3PsdAdapter implements OnGameListener {
    /**
     * Map widget taken from the GameTmxPage built in onAddToScreen; it stays null until then,
     * which is why onDialogChange and the move listeners check it first.
     */
    private GameTmxWidget tmxWidget;
    /**
     * Taken from the map page in onAddToScreen and released in onRemoveFromScreen.
     */
    private BackgroundWidget backgroundWidget;
    private FntWidget gameTime;
    private ProgressBarWidget bossLife;
    private SpineWidget leftWaring, rightWaring;
    /**
     * Radial sprites that replace the shield and magnet icons' PSD images; updateItemCover drives
     * their percent from 0 to 1 over the item's duration.
     */
    private RadialSpriteActor itemCoverShield, itemCoverMagnet;  //道具CD遮罩
    private FntWidget roleLife, roleGold, roleBullets;
    private Actor leftButton, rightButton;
    /**
     * Level key, used by the map page, every result dialog, UserData.setCurrentLevel and
     * onRestart, which reloads the same level.
     */
    private String tmxPath;
    /**
     * Points to the most recently constructed page; onPause goes through it to call testWin.
     */
    public static GamePage instance;
    /**
     * doGuide holds from initGuide until dialogs first drop to zero, and doGuide1 to doGuide3 mark
     * the active guide step. isTest makes onHide skip the pause dialog, isResurrection turns a
     * second death into failure, and isBoss is passed to the win dialog.
     */
    private boolean doGuide, isTest, isResurrection, isBoss, doGuide1, doGuide2, doGuide3;

    /**
     * Loads level "2_1" and marks the page as a test, so onHide does not open the pause dialog.
     */
    public GamePage() {
        this("2_1");
        isTest = true;
    }

    /**
     * Order matters here: testLevel runs before the level is recorded, then instance is set, the
     * level start is reported to GameUse and the background music begins.
     */
    public GamePage(String tmxPath) {
        if (GT.testLevel) {
            UserData.testLevel();
        }
        this.tmxPath = tmxPath;
        UserData.setCurrentLevel(tmxPath);
        instance = this;
        GameUse.startLevel(tmxPath);
        initBtnSound = false;
        SoundUtil.playMusic("sounds/gameBG");
    }

    @Override
    protected void onCreate(PsdGroup source) {
        initNumbers();
        initCovers();
        initBackground();
        initGuide();
        initOnlineDiamond();
        hide("boos");
        bossLife = translateToProgressBarWidget("boos/image163");
        bossLife.setDuration(0.5f);
        leftWaring = new SpineWidget("spines/gth.json", "spines/gth.atlas");
        rightWaring = new SpineWidget("spines/gth.json", "spines/gth.atlas");
        replace("leftui/afntgame", leftWaring);
        replace("rightui/afntgame", rightWaring);
        leftWaring.setVisible(false);
        rightWaring.setVisible(false);
        resetItemCover();
    }

    /****
     * 在线分钟打钻
     */
    private final void initOnlineDiamond() {
        Actor ad = findActor("online/ad");
        SpineWidget spine = new SpineWidget("spines/baoxiang.json", "spines/baoxiang.atlas");
        replace(ad, spine);
        spine.moveBy(-10, 0);
        spine.play("daiji");
        Actor folderActor = findActor("onlinedialog");
        folderActor.setVisible(false);
        this.onlinedialogY = folderActor.getY();
        onUpdateOnlineReward();

        spine.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                OnlineDiamond.Reward reward = OnlineDiamond.getReward();
                // Clicks are ignored while any guide step is active or a dialog is open, when no
                // reward remains, or before the countdown is up.
                if (!doGuide && !doGuide1 && !doGuide2 && !doGuide3 && getDialogs().size <= 0 && reward != null && OnlineDiamond.isTimeUp()) {
                    GameData.load();
                    // The first three claims only raise the stored counter (0, 1, 2 become 1, 2,
                    // 3); from a count of 3 on, a video is requested. Both branches fall through
                    // to the same grant below.
                    int click = GameData.getDiamondClick();
                    if (click < 3) {
                        GameData.diamondClick(1);
                    } else {
                        GameUse.playVideo(new GameUse.VideoListener() {
                            @Override
                            public void onreward() {

                            }
                        });
                    }
                    // The claim is saved before the refresh, so onUpdateOnlineReward sees the next
                    // reward or none.
                    OnlineDiamond.saveReceiveReward();
                    UserData.diamond(reward.diamond);
                    GamePage.this.onUpdateOnlineReward();
                    GamePage.this.showDialog(new GameOnlineDialog(reward));
                }
            }
        });
    }

    /****
     * 初始化新手指引
     */
    private final void initGuide() {
        PsdGroup guideGroup = findActor("guide");
        if (!UserData.isShowGuide()) {
            ColorWidget widget = new ColorWidget(new Color(0, 0, 0, 0.5f), true);
            guideGroup.addActorAt(0, widget);
            guideGroup.setTouchable(Touchable.childrenOnly);
            doGuide = true;
            prepareGuide();
            guideGroup.setVisible(false);
        } else {
            guideGroup.remove();
        }
    }

    /****
     * 从新准备导航
     */
    private final void prepareGuide() {
        findActor("guide").setVisible(true);
        lock(findActor("leftui/zuo"));
        lock(findActor("leftui/you"));
        lock(findActor("rightui/fashe"));
        lock(findActor("rightui/tiaoyue"));
        {
            PsdGroup guideGroup = findActor("guide");
            for (Actor source : guideGroup.getChildren()) {
                if (!(source instanceof ColorWidget)) {
                    source.setVisible(false);
                }
            }
        }
        doGuide3 = doGuide2 = doGuide1 = false;
    }

    /****
     * 开始新手指引1
     */
    private final void doGuide1() {
        DebugUtils.print();
        prepareGuide();
        doGuide1 = true;
        unlock(findActor("leftui/zuo"));
        unlock(findActor("leftui/you"));
        display("guide/g1");
    }

    /****
     * 开始新手指引2
     */
    private final void doGuide2() {
        DebugUtils.print();
        prepareGuide();
        doGuide2 = true;
        unlock(findActor("rightui/fashe"));
        display("guide/g2");
    }

    /****
     * 开始新手指引3
     */
    private final void doGuide3() {
        DebugUtils.print();
        prepareGuide();
        doGuide3 = true;
        unlock(findActor("rightui/tiaoyue"));
        display("guide/g3");
    }

    /****
     * 开始新手指引4
     */
    private final void doGuide4() {
        DebugUtils.print();
        doGuide3 = doGuide2 = doGuide1 = doGuide = false;
        findActor("guide").remove();
        unlock(findActor("leftui/zuo"));
        unlock(findActor("leftui/you"));
        unlock(findActor("rightui/fashe"));
        unlock(findActor("rightui/tiaoyue"));
        UserData.setShowGuide(true);
    }

    @Override
    public void onAddToScreen() {
        GameTmxPage mapPage = new GameTmxPage(tmxPath, this);
        tmxWidget = mapPage.getTmxWidget();
        backgroundWidget = mapPage.getBackground();
        PsdApplicationAdapter.getStageGroup().add(mapPage, 0);
        tmxWidget.setPause(true);
        RoleWidget role = tmxWidget.getRole();
        showDialog(new GameInDialog(tmxPath, role.getLife(), role.getBulletCount(), (int) role.getGameTime(), new GameInDialog.GameOpenListener() {
            @Override
            public void yes(int type, int count) {
                switch (type) {
                    case 0://子弹
                        getRole().addBullet(count);
                        break;
                    case 1://时间
                        getRole().addGameTime(count);
                        break;
                    case 2://生命
                        getRole().addLife(count);
                        break;
                }
            }

            @Override
            public void no() {
                System.out.println("无");
            }
        }));
        // A full-size, touch-disabled layer for flying item icons, so they never block the
        // controls underneath.
        effectGroup = new Group();
        effectGroup.setTouchable(Touchable.disabled);
        effectGroup.setSize(getSource().getWidth(), getSource().getHeight());
        getSource().addActor(effectGroup);
    }

    /***
     * 初始化道具CD遮罩
     */
    private final void initCovers() {
        itemCoverMagnet = translateToRadialSpriteActor("magnet/image121");
        itemCoverShield = translateToRadialSpriteActor("niubility/image121");
        // Covers start full and hidden. Only updateItemCover shows them and changes their percent.
        itemCoverMagnet.setPercent(1);
        itemCoverShield.setPercent(1);
        itemCoverMagnet.setVisible(false);
        itemCoverShield.setVisible(false);
    }

    /**
     * Holds item widgets while they fly to the HUD; null before onAddToScreen.
     */
    private Group effectGroup;

    @Override
    public void onViewportChange(Viewport viewport) {
        super.onViewportChange(viewport);
        float x = (1280 - viewport.getWorldWidth()) / 2;
        findActor("leftui").moveBy(x, 0);
        findActor("online").moveBy(x, 0);
        findActor("rightui").moveBy(-x, 0);
        initButtons();
    }

    @Override
    public void onLife(int life, boolean areSpawn) {
        roleLife.setText(life);
        if (life < 1) {
            if (!isResurrection) {
                isResurrection = true;
                showDialog(new GameResurrectionDialog(tmxPath, this));
            } else {
                showDialog(new GameFailureDialog(tmxPath, tmxWidget.getRole().getGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime()));
            }
        } else if (areSpawn && life >= 1) {
            // Returning true ends this one-shot action after it runs once.
            getSource().addAction(Actions.delay(0.05f, new Action() {
                @Override
                public boolean act(float delta) {
                    tmxWidget.setPause(true);
                    RoleWidget role = tmxWidget.getRole();
                    showDialog(new GameInDropDialog(tmxPath, role.getLife(), role.getGold()));
                    return true;
                }
            }));
        }
        if (areSpawn || life < 1) {
            resetItemCover();
        }
    }

    @Override
    public void onBullet(int bullet, int maxBullet) {
        roleBullets.setText(bullet + "/" + maxBullet);
        if (bullet == 0) {
            findActor("rightui/image198").setVisible(true);
            findActor("rightui/fashe").setVisible(false);
        } else {
            findActor("rightui/image198").setVisible(false);
            findActor("rightui/fashe").setVisible(true);
        }
    }

    @Override
    public void onGold(int gold, int maxGold) {
        roleGold.setText(gold + "/" + maxGold);
    }

    @Override
    public void onDiamond(int diamond) {
    }

    @Override
    public void onBossLife(int life, int maxLife) {
        bossLife.setPercent((float) life / maxLife);
        if (life == 0) {
            Actor actor = findActor("boos");
            actor.addAction(Actions.sequence(Actions.alpha(0, 1), new Action() {
                @Override
                public boolean act(float delta) {
                    this.actor.remove();
                    return true;
                }
            }));
        }
    }

    @Override
    public void onShowWarning() {
        findActor("leftui").setVisible(false);
        findActor("rightui").setVisible(false);
        showDialog(new WaringDialog(new OnDialogListener() {
            @Override
            public void onClose(DialogAdapter ctx) {
                Actor actor = findActor("boos");
                actor.setVisible(true);
                actor.setColor(1, 1, 1, 0);
                actor.addAction(Actions.alpha(1, 1));
                if (bossLife.getPercent() == 0) {
                    bossLife.setPercent(1);
                }
            }
        }));
    }

    @Override
    public void onShowButtons() {
        findActor("leftui").setVisible(true);
        findActor("rightui").setVisible(true);
    }

    @Override
    public void onTime(float gameTime) {
        if (gameTime < 5) {
            SoundUtil.playSound("sounds/remindTime");
        }
        if ((int) gameTime < 0 && getDialogs().size == 0) {
            showDialog(new GameFailureDialog(tmxPath, tmxWidget.getRole().getGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime()));
        } else {
            this.gameTime.setText(secondsToString((int) gameTime));
        }
    }

    @Override
    public void onByDiamond() {
        showDialog(new MenuByDiamondDialog(new OnUserDataChangeListener() {
            @Override
            public void onGoldChange() {

            }

            @Override
            public void onDiamondChange() {

            }

            @Override
            public void onPlayVideo() {

            }
        }));
    }

    @Override
    public void onGetItem(final AnimationTileWidget widget) {
        Actor move = null;
        if (widget instanceof ItemWidget) {
            ItemWidget item = (ItemWidget) widget;
            if (item.isLife) {
                move = findActor("life");
            } else if (item.isBullet) {
            } else if (item.isTime) {
                move = findActor("time");
            } else if (item.isJump) {
                move = findActor("jump");
            } else if (item.isShield) {
                move = findActor("niubility");
            } else if (item.isSpeed) {
                move = findActor("run");
            } else if (item.isMagnet) {
                move = findActor("magnet");
            } else if (item.isGold) {
            }
            updateItemCover(item);
        }
        if (move != null) {
            // Converts map coordinates to HUD coordinates: the view is centred on the HUD, so half
            // of the extra width is removed. With a view width of 1400 and a HUD width of 1280,
            // viewX is 60; an item at x 900 in a view starting at 500 lands at dx 340, and it
            // starts 100 units above its map height.
            float viewX = (tmxWidget.getMapData().getViewBounds().width - getSource().getWidth()) / 2f;
            float dx = widget.getX() - tmxWidget.getMapData().getViewBounds().x - viewX;
            float dy = widget.getY() - tmxWidget.getMapData().getViewBounds().y;
            widget.setPosition(dx, dy + 100);
            // addActor takes the widget out of the map's group, so it no longer moves with the
            // map.
            effectGroup.addActor(widget);
            Vector2 des = move.localToAscendantCoordinates(getSource(), new Vector2());
            final MoveToAction action = new MoveToAction();
            // Aims the widget's centre at the target's centre; the widget is removed at 0.5 s,
            // just before the 0.55 s move would finish.
            action.setPosition(des.x + move.getWidth() / 2, des.y + move.getHeight() / 2, Align.center);
            action.setDuration(0.55f);
            widget.addAction(action);
            widget.addAction(Actions.delay(0.5f, new Action() {
                @Override
                public boolean act(float delta) {
                    widget.remove();
                    return true;
                }
            }));
        }
    }

    @Override
    public void onRollingStone(ObstacleWidget widget) {
        //左边
        if (widget.getX() < getRole().getX()) {
            leftWaring.setVisible(true);
            leftWaring.playOnce("play", new SpineWidget.OnPlayOnceListener() {
                @Override
                public void onEvent(SpineWidget spine, Event e) {

                }

                @Override
                public void onComplete(SpineWidget spine) {
                    leftWaring.setVisible(false);
                }
            });
        } else {
            rightWaring.setVisible(true);
            rightWaring.playOnce("play", new SpineWidget.OnPlayOnceListener() {
                @Override
                public void onEvent(SpineWidget spine, Event e) {

                }

                @Override
                public void onComplete(SpineWidget spine) {
                    rightWaring.setVisible(false);
                }
            });
        }
    }

    /****
     * 重置道具CD
     */
    private final void resetItemCover() {
        GdxUtils.print();
        resetItemCover(itemCoverShield, findActor("niubility/image170"));
        resetItemCover(itemCoverMagnet, findActor("magnet/image172"));
    }

    /***
     * 重置道具CD
     *
     * @param cover
     * @param iconActor
     */
    private final void resetItemCover(RadialSpriteActor cover, Actor iconActor) {
        cover.setPercent(1);
        iconActor.setColor(1, 1, 1, 0.2f);
        cover.clearActions();
        iconActor.clearActions();
    }

    /***
     * 更新道具CD
     *
     * @param widget
     */
    private final void updateItemCover(ItemWidget widget) {
        RadialSpriteActor cover = null;
        float gameTime = 0;
        Actor iconActor = null;
        if (widget.isJump) {//跳跃
            gameTime = Config.JUMP.getVal();
        } else if (widget.isShield) {//保护罩
            cover = itemCoverShield;
            gameTime = Config.NIUBILITY.getVal();
            iconActor = findActor("niubility/image170");
        } else if (widget.isSpeed) {//加速
            gameTime = Config.SPEED.getVal();
        } else if (widget.isMagnet) {//吸金
            cover = itemCoverMagnet;
            gameTime = Config.MAGNET.getVal();
            iconActor = findActor("magnet/image172");
        }
        if (cover != null) {
            cover.setPercent(0);
            cover.setVisible(true);
            cover.clearActions();
            final RadialSpriteActor pb = cover;
            final Actor ic = iconActor;
            ic.clearActions();
            ic.setColor(1, 1, 1, 1);
            TemporalAction action = new TemporalAction() {
                // Ensures the blink is added only once per countdown; each pickup builds a new
                // action, so the flag starts false again.
                boolean playAction;

                @Override
                public boolean act(float delta) {
                    if (getDialogs().size > 0 || tmxWidget.isPause()) {
                        return false;
                    }
                    return super.act(delta);
                }

                @Override
                protected void update(float percent) {
                    pb.setPercent(percent);
                    if (!playAction && percent > 0.75f && ic != null) {
                        playAction = true;
                        SequenceAction action = Actions.sequence();
                        action.addAction(Actions.alpha(0, 0.1f));
                        action.addAction(Actions.alpha(1, 0.1f));
                        ic.addAction(Actions.forever(action));
                    }
                    if (percent == 1 && ic != null) {
                        ic.clearActions();
                        ic.setColor(1, 1, 1, 0.2f);
                    }
                }
            };
            action.setDuration(gameTime);
            cover.addAction(action);
        }
    }

    @Override
    public boolean onResurrect(boolean yesOrNo, boolean playVideo, OnUserDataChangeListener listener) {
        if (yesOrNo && playVideo) {
            listener.onDiamondChange();
            hideDialog();
            tmxWidget.getCollisionLayer().resurrectOne();
            tmxWidget.setPause(true);
            RoleWidget role = tmxWidget.getRole();
            showDialog(new GameInDropDialog(tmxPath, role.getLife(), role.getGold()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onResurrect(boolean yesOrNo, OnUserDataChangeListener diamondListener) {
        if (yesOrNo) {
            if (UserData.getDiamond() >= GameConfig.RESURRECTION_DIAMOND) {
                UserData.diamond(-GameConfig.RESURRECTION_DIAMOND);
                diamondListener.onDiamondChange();
                hideDialog();
                tmxWidget.getCollisionLayer().resurrect();
                tmxWidget.setPause(true);
                RoleWidget role = tmxWidget.getRole();
                showDialog(new GameInDropDialog(tmxPath, role.getLife(), role.getGold()));
                return true;
            } else {
                showDialog(new MenuByDiamondDialog(diamondListener));
            }
        } else {
            showDialog(new GameFailureDialog(tmxPath, tmxWidget.getRole().getGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime()));
        }
        return false;
    }

    @Override
    public void onShake() {
        tmxWidget.shake();
    }

    @Override
    public void onVictory() {
        if (GameUse.israteApp()) {
            showDialog(new GameRate(new GameRate.RateListening() {
                boolean closed;

                @Override
                public void Onclose(int number) {
                    if (!closed) {
                        closed = true;
                        showDialog(new GameWinDialog(tmxPath, tmxWidget.getRole().getGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime(), isBoss, number));
                    }
                }
            }));
        } else {
            showDialog(new GameWinDialog(tmxPath, tmxWidget.getRole().getGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime(), isBoss, 0));
        }
    }

    /****
     * 作弊通关
     */
    public final void testWin() {
        if (GameUse.israteApp()) {
            showDialog(new GameRate(new GameRate.RateListening() {
                boolean closed;

                @Override
                public void Onclose(int number) {
                    if (!closed) {
                        closed = true;
                        showDialog(new GameWinDialog(tmxPath, tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime(), isBoss, number));
                    }
                }
            }));
        } else {
            showDialog(new GameWinDialog(tmxPath, tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getCollisionLayer().getMaxGold(), tmxWidget.getRole().getDiamond(), tmxWidget.getRole().getGameTime(), isBoss, 0));
        }
    }

    /**
     * Adds lives to the role directly.
     */
    public final void testRoleLife(int count) {
        tmxWidget.getRole().addLife(count);
    }

    public final RoleWidget getRole() {
        return tmxWidget.getRole();
    }

    private final void initBackground() {
    }

    public GameTmxWidget getTmxWidget() {
        return tmxWidget;
    }

    /**
     * "life" and "time" found here are also the fly targets in onGetItem. The timer text is
     * centred so "mm:ss" stays in place as its digits change.
     */
    private final void initNumbers() {
        roleLife = findActor("life");
        roleBullets = findActor("bullet");
        roleGold = findActor("gold");
        gameTime = findActor("time");
        gameTime.setAlign(Align.center);
    }

    /***
     * 初始化按钮
     */
    private final void initButtons() {
        initGroupButton("zanting/image120", "zanting/image121");
        findActor("/zanting").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundUtil.playSound("sounds/btn");
            }
        });
        initGroupButton("leftui/zuo/image18", "leftui/zuo/image19");
        initGroupButton("leftui/you/image16", "leftui/you/image17");
        initGroupButton("rightui/fashe/image12", "rightui/fashe/image13");
        initGroupButton("rightui/tiaoyue/image14", "rightui/tiaoyue/image15");
        leftButton = findActor("leftui/zuo");
        rightButton = findActor("leftui/you");
        unlock(findActor("leftui/zuo"));
        unlock(findActor("leftui/you"));
        unlock(findActor("rightui/fashe"));
        unlock(findActor("rightui/tiaoyue"));
        leftButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The null check keeps the role from being reached before onAddToScreen has set
                // the map widget.
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveLeft(true);
                    }
                } catch (Exception e) {

                }
                return true;
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveLeft(true);
                        findActor("leftui/zuo/image18").setVisible(false);
                        findActor("leftui/zuo/image19").setVisible(true);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveLeft(false);
                        findActor("leftui/zuo/image18").setVisible(true);
                        findActor("leftui/zuo/image19").setVisible(false);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveLeft(false);
                        // Releasing a move button during guide step 1 moves on to step 2.
                        if (doGuide1)
                            doGuide2();
                    }
                } catch (Exception e) {

                }
            }
        });
        rightButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveRight(true);
                    }
                } catch (Exception e) {

                }
                return true;
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveRight(true);
                        findActor("leftui/you/image16").setVisible(false);
                        findActor("leftui/you/image17").setVisible(true);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveRight(false);
                        findActor("leftui/you/image16").setVisible(true);
                        findActor("leftui/you/image17").setVisible(false);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    if (tmxWidget != null) {
                        tmxWidget.getRole().moveRight(false);
                        if (doGuide1)
                            doGuide2();
                    }
                } catch (Exception e) {

                }
            }
        });
        findActor("rightui/fashe").addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each touch fires one bullet; during guide step 2 it also moves on to step 3.
                tmxWidget.getRole().launchBullet();
                if (doGuide2)
                    doGuide3();
                return true;
            }
        });
        findActor("rightui/tiaoyue").addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // During guide step 3, the first jump ends the guide.
                tmxWidget.getRole().jump(true);
                if (doGuide3)
                    doGuide4();
                return true;
            }
        });
    }

    /***
     * 暂停游戏
     */
    @PsdAn("/zanting")
    private final void onPause() {
        DebugUtils.print();
        if (!doGuide1 && !doGuide2 && !doGuide3) {
            if (GT.testLevel) {
                instance.testWin();
            } else {
                showDialog(new GamePauseDialog(this));
            }
        }
    }

    /**
     * Not carried from pause to pause: each counted pause overwrites it from GameUse.timePause
     * before adding one.
     */
    public int pauseCount;
    @Override
    public void onStageGroupEvent(PsdReflectStageGroup.StageGroupEvent type) {
        // super runs after this check for every event type.
        if(type == PsdReflectStageGroup.StageGroupEvent.pause){
            if(getDialogs().size == 0){
                // Only counts pauses while no dialog is open. For example, timePause 2 makes pauseCount
                // 3, which is a multiple of 3, so setResumeAdOffNextTime is called.
                pauseCount = GameUse.timePause;
                pauseCount++;
                if(pauseCount % 3 == 0){
                    GameUse.setResumeAdOffNextTime();
                }
            }
        }else if(type == PsdReflectStageGroup.StageGroupEvent.resume){
        }
        super.onStageGroupEvent(type);
    }

    @Override
    public void onHide() {
        if (getDialogs().size == 0 && !isTest) {
            onPause();
        }
    }

    @Override
    protected void onDialogChange(int size) {
        if (tmxWidget != null) {
            tmxWidget.setPause(size != 0);
            if (size == 1) {
                GameResurrectionDialog.timerStop = false;
            }
            if (size == 0 && doGuide) {
                doGuide = false;
                doGuide1();
            }
        }
        if (size > 0 && tmxWidget != null) {
            tmxWidget.getRole().stop();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        if(keycode == Input.Keys.A){
            tmxWidget.getRole().moveLeft(true);
        }else if(keycode == Input.Keys.D){
            tmxWidget.getRole().moveRight(true);
        }else if(keycode == Input.Keys.J || keycode == Input.Keys.W){
            tmxWidget.getRole().jump(true);
        }else if(keycode == Input.Keys.K){
            DebugUtils.debug = !DebugUtils.debug;
        }else if(keycode == Input.Keys.U){
            tmxWidget.getRole().launchBullet();
        }else if(keycode == Input.Keys.M){
            UserData.testLevel();
        }else {
            if(keycode == Input.Keys.BACK){
                onKeyBack();
                return true;
            }else if(keycode == Input.Keys.HOME){
                onPause();
                return true;
            }else if(keycode == Input.Keys.Q){
                testWin();
                return true;
            }else if(keycode == Input.Keys.R){
                UserData.testLevel();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if(keycode == Input.Keys.A){
            tmxWidget.getRole().moveLeft(false);
        }else if(keycode == Input.Keys.D){
            tmxWidget.getRole().moveRight(false);
        }
        return super.keyUp(keycode);
    }

    @Override
    protected void onKeyBack() {
        if (!doGuide1 && !doGuide2 && !doGuide3) {
            if (getDialogs().size == 0) {
                onPause();
            } else if (getDialogs().size == 1) {
                DialogAdapter dialog = getDialogs().first();
                if (dialog instanceof GamePauseDialog) {
                    if (!((GamePauseDialog) dialog).isPoping()) {
                        hideDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onGuide(String guide) {
        showDialog(new GameGuideDialog(guide));
    }

    @Override
    public void onRestart() {
        show(new GamePage(tmxPath));
    }

    @Override
    public void onBack() {
        show(new MenuChapterPage());
    }

    /**
     * Returns this for chaining, e.g. new GamePage(path).setBoss(true); the win dialogs read the
     * value when they open.
     */
    public GamePage setBoss(boolean boss) {
        isBoss = boss;
        return this;
    }

    /**
     * Only minutes and seconds are printed, so times of an hour or more wrap: 3725 gives second 5
     * and minute 62 % 60 = 2, showing "02:05".
     */
    private final String secondsToString(int time) {
        int second = time % 60;
        int minute = (time / 60) % 60;
        int hour = time / 3600;
        StringBuffer sb = new StringBuffer();
        append(sb, minute).append(":");
        append(sb, second);
        return sb.toString();
    }

    /**
     * Pads a single digit with a leading zero: 7 becomes "07", 12 stays "12".
     */
    private final StringBuffer append(StringBuffer sb, int time) {
        if (time < 10)
            sb.append("0");
        sb.append(time);
        return sb;
    }

    /**
     * Wraps the PSD image in a radial sprite and swaps it into the tree; the cover fields hold the
     * returned actor.
     */
    protected final RadialSpriteActor translateToRadialSpriteActor(String path) {
        PsdImage image = findActor(path);
        RadialSpriteActor actor = new RadialSpriteActor(image);
        replace(image, actor);
        return actor;
    }

    /**
     * A locked control is dimmed to 0.2 alpha and takes no touches; unlock below restores 0.7
     * alpha, not full, and enables touches.
     */
    protected final void lock(Actor actor) {
        actor.setColor(1, 1, 1, 0.2f);
        actor.setTouchable(Touchable.disabled);
    }

    protected final void unlock(Actor actor) {
        actor.setColor(1, 1, 1, 0.7f);
        actor.setTouchable(Touchable.enabled);
    }

    @Override
    protected void onRemoveFromScreen() {
        DebugUtils.print();
        backgroundWidget.release();
    }

    /***
     * 刷新在线钻石奖励的显示
     *
     * @return
     */
    public boolean onUpdateOnlineReward() {
        OnlineDiamond.updateStatus();
        OnlineDiamond.Reward reward = OnlineDiamond.getReward();

        FntWidget fnt = findActor("online/afntgame");
        SpineWidget spine = findActor("online/ad");
        if (reward == null) {
            fnt.setVisible(false);
            findActor("online/image209").setVisible(false);
            spine.play("jieshu");
            removeAction(OnlineDiamondTimer.class);
            return true;
        } else {
            fnt.setVisible(true);
            findActor("online/image209").setVisible(true);
            fnt.setText(OnlineDiamond.getTimeString());
            if (getAction(getSource(), OnlineDiamondTimer.class) == null) {
                addAction(new OnlineDiamondTimer(new OnlineDiamondTimerListener() {
                    @Override
                    public boolean onTimer() {
                        return onUpdateOnlineReward();
                    }
                }));
            }
            if (spine.getPlayKey().equals("dianji")) {
                spine.play("daiji");
            }
            if (OnlineDiamond.isTimeUp()) {
                if (!"GET".equals(fnt.getText())) {

                }
                if (!spine.getPlayKey().equals("dianji")) {
                    spine.play("dianji");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Y recorded in initOnlineDiamond before any animation, so each popup rises from the same
     * start.
     */
    private float onlinedialogY;

    /**
     * Cancels any running popup and resets its position and alpha. The text then rises 75 units
     * with sine easing while it fades out over the same 0.75 s, and the delayed action hides it
     * when both finish.
     */
    private final void playOnlineDiamondText(String text) {
        FntWidget fnt = findActor("onlinedialog/afntgame");
        fnt.setText(text);
        final Actor folderActor = findActor("onlinedialog");
        folderActor.clearActions();
        folderActor.setY(onlinedialogY);
        folderActor.setColor(1f, 1f, 1f, 1f);
        folderActor.setVisible(true);
        folderActor.addAction(Actions.moveBy(0, 75, 0.75f, Interpolation.sine));
        folderActor.addAction(Actions.alpha(0, 0.75f));
        folderActor.addAction(Actions.delay(0.75f, new Action() {
            @Override
            public boolean act(float delta) {
                folderActor.setVisible(false);
                return false;
            }
        }));
    }
}
