/*
 * Runs the per-frame world rules for one player and an array of enemies: camera offset,
 * animation-state application, thrown and carried movers, stage exits, position clamping, contact
 * and hit resolution, and dying countdowns with rewards. updateCamera2 computes the camera and
 * then runs updatePlayer and updateEnemies, which apply each actor's nextState and react to frame
 * events. resolveEnemyContacts and the timer methods write the nextState values that those updates
 * apply on the following pass. All movers share itemList, and all effects share effectPool through
 * findIdleUnit. While bossMode is set, the enemyAlive, bonusLevels and keyTimers arrays at a
 * common index decide when pendingAction4 is raised, with keyCount as the running count.
 */
package app.actor;

import app.sms.SendListener;
import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

public class GameState implements SendListener
{
    public int centerX;
    public int centerY;
    /**
     * Slot 4 is compared with 2 in checkTriggers; every other use there depends on it not being 2.
     */
    public byte[] achievementCounts = { -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1 };
    /**
     * Set to -1 when an enemy hit lands while the player is not in one of the airStates.
     */
    int pendingAction2;
    public final byte dirDown;
    public final byte dirLeft;
    public final byte dirRight;
    public final byte dirD;
    public final byte dirNone;
    public final byte colMax;
    private VolumeControl volumeControl;
    public Player player;
    public Player[] enemies;
    public boolean busy;
    public int level;
    /**
     * Camera offset, computed as centerX - player.x and clamped so it never goes above 0 or below
     * lvlCount (direction for Y).
     */
    public int cameraX2;
    public int cameraY2;
    /**
     * Lower bound for cameraX2, so it should be zero or negative.
     */
    public int lvlCount;
    /**
     * Lower bound for cameraY2, used the same way as lvlCount is for X.
     */
    public int direction;
    final byte codeTwo;
    final byte codeEighteen;
    final byte codeTwentyOne;
    public int stageIndex;
    /**
     * areaLeft..areaBottom form the rectangle that drawPlayer clamps every bounded actor into.
     */
    public int areaLeft;
    public int areaRight;
    public int areaTop;
    public int areaBottom;
    /**
     * Counts consecutive enemy hits on the player; the third hit resets it and forces state 6.
     */
    public int comboCount;
    public int chapterBonus;
    /**
     * True when the attack box of some enemy overlaps the player body this frame; the first
     * overlapping enemy fixes it.
     */
    public boolean pendingRespawn;
    /**
     * True when a grabbable enemy's origin lies in the 40 by 18 probe in front of the player;
     * cursorIndex names that enemy.
     */
    public boolean blocking;
    public int cursorIndex;
    /**
     * Enemy index picked during hit resolution; cleared when that enemy's dying countdown ticks.
     */
    public int focusIndex;
    /**
     * State lists tested with contains: ground states allow turning and form resets, and air
     * states keep pendingAction2.
     */
    private int[] airStates;
    private int[] groundStates;
    /**
     * Indexed [form][indexOf(state)]: columns 0 and 2 are x offsets when facing 0, 4 and 5 when
     * facing 1, and 1 and 3 are y offsets from the actor origin.
     */
    public short[][][] bounds;
    public int score;
    public int experience;
    /**
     * Decremented on form 1, state 8, frame 3 unless chargeFrozen, and floored at 0 before any
     * refund.
     */
    public byte dashCharge;
    public int form;
    public int prevForm;
    public int actionCount;
    public int eventId2;
    public byte chapter;
    public int[] flags;
    /**
     * Pairs per form at [2*form] and [2*form+1]; the pair at 12 is used while the player is in
     * state 14, and the second entry counts drops up to a GameData.dropLimits cap.
     */
    public int[] counters;
    public boolean autoSave;
    public byte baseHp;
    public byte activeSlot;
    public boolean[] activeKeys;
    public Effect[] hudEffects;
    public int[] attackStats;
    public int[] defenseStats;
    public int[] itemBonuses;
    public int[] actions;
    /**
     * Shared effect slots; findIdleUnit returns an index into this array, and activeEffect keeps
     * the region marker's slot.
     */
    public Effect[] effectPool;
    public byte menuIndex;
    /**
     * Each row holds a rectangle in columns 1 to 4 (left, top, right, bottom) that updatePlayer
     * tests the player against.
     */
    public short[][] regions;
    /**
     * Index of the region whose marker is showing, or -1 when the player is in none.
     */
    public byte activeZone;
    public byte activeEffect;
    public byte moodStep;
    public boolean exitsLocked;
    public boolean active;
    /**
     * Enables the enemyAlive/bonusLevels/keyTimers checks and the restricted exit rules; dealCards
     * clears it.
     */
    public boolean bossMode;
    /**
     * Pairs at [2*e] and [2*e+1] give the lowest and highest zone an exit may lead to while
     * eventId2 is e.
     */
    public byte[] stageRanges;
    /**
     * Raised to 2 when keyCount reaches a threshold, and to 3 by other conditions in boss mode and
     * by dealCards.
     */
    public byte pendingAction4;
    /**
     * Condition flags read only in boss mode; each index shares its slot with bonusLevels (value
     * to match) and keyTimers (count threshold).
     */
    public boolean[] enemyAlive;
    /**
     * One counter shared by conditions 4, 5, 8 and 14; each compares it with its own keyTimers
     * entry.
     */
    public int keyCount;
    public int[] bonusLevels;
    public int[] keyTimers;
    public byte stepCount;
    public byte[] itemSlots;
    public boolean allSettled;
    /**
     * Vector of Mover objects; player.shield stores an index into it, -1 for none and -2 for a
     * request to spawn one.
     */
    public Vector itemList;
    public byte animFrame;
    public boolean actionReady;
    public int selectedIdx;
    public boolean hasReward;
    public byte actionFlag;
    public byte blockTimer;
    public boolean confirming;
    /**
     * Eight entries whose product must be positive for a stage 0 exit to go straight through.
     */
    public int[] bets;
    public boolean climbing;
    public byte screenMode;
    /**
     * With climbing set, the value 4 allows side-1 exits through a menu in checkTriggers.
     */
    public byte climbState;
    public int actionDepth;
    public boolean disabled;
    /**
     * fallbackScene, fallbackPhase and savedOffset keep the exit destination (zone, entry, exit
     * row) when a menu interrupts the transfer.
     */
    public int fallbackScene;
    public int fallbackPhase;
    public int savedOffset;
    /**
     * returnZone, returnX and returnY record where the player stood before an ordinary exit.
     */
    public int returnZone;
    public int returnX;
    public int returnY;
    /**
     * Indexed through GameData.stageArea[zone]; an exit into an undiscovered area opens menu 85
     * instead of moving.
     */
    private boolean[] discovered;
    /**
     * Pool that tops up the player's hp below a quarter of maximum, and that keeps tickRecovery
     * from calling setState(0) while positive.
     */
    public int healReserve;
    public boolean chargeFrozen;
    private byte[] scratch;
    /**
     * Enemy contact damages the player only while this is negative.
     */
    public int delay;
    /**
     * Per-event entry index that replaces the exit's own entry in chapter 1, stage 1.
     */
    byte[] dealOrder;

    /**
     * Centres the view on the player by offsetting centerX/centerY by the player position and
     * clamping the offset between the level bounds and 0. Example: centerX 120, player.x 500 gives
     * -380, which becomes -300 if lvlCount is -300; player.x 50 gives 70, which is clamped to 0.
     */
    private void updateCamera2()
    {
        if ( player == null )
        {
            return;
        }

        cameraX2 = centerX - player.x;
        cameraY2 = centerY - player.y;

        // world space screen clamping
        if ( cameraX2 > 0 )
        {
            cameraX2 = 0;
        }

        if ( cameraY2 > 0 )
        {
            cameraY2 = 0;
        }

        if ( cameraX2 < lvlCount )
        {
            cameraX2 = lvlCount;
        }

        if ( cameraY2 < direction )
        {
            cameraY2 = direction;
        }

        // The actor updates run after the camera, so the offset reflects positions from before
        // this frame's state changes.
        updatePlayer();
        updateEnemies();
    }

    /**
     * Keeps the region marker effect in step with the player, applies the queued state, refills hp
     * from the reserve, and turns frame events into mover spawns, shield handling and boss-mode
     * counts.
     */
    private void updatePlayer()
    {
        if ( player == null )
        {
            return;
        }

        // show an effect above the region the player stands in
        if ( regions != null )
        {
            byte increasingAttackLvl = -1;

            // The first region containing the player wins; a region that doesn't match resets the
            // result, so the result is -1 only when no region matched.
            for ( int v = 0; v < regions.length; v++ )
            {
                if ( !isInside( player.x, player.y, regions[v][1], regions[v][2], regions[v][3], regions[v][4] ) )
                {
                    increasingAttackLvl = -1;
                }
                else
                {
                    increasingAttackLvl = ( byte ) v;

                    // A new marker is started only on entering a different region, 15 to the right
                    // of and 50 above its top-left corner; staying inside the same region leaves
                    // the effect running.
                    if ( v != activeZone )
                    {
                        if ( activeEffect != -1 )
                        {
                            effectPool[activeEffect].done = true;
                        }

                        activeEffect = findIdleUnit();
                        effectPool[activeEffect].start( 0, 0, regions[v][1] + 15, regions[v][2] - 50, -1, 0, 1 );
                        activeZone = increasingAttackLvl;
                    }

                    break;
                }
            }

            // Leaving every region retires the marker and sets activeZone to -1, so re-entering
            // the same region starts a fresh marker.
            if ( increasingAttackLvl == -1 && activeEffect != -1 )
            {
                effectPool[activeEffect].done = true;
                activeEffect = -1;
                activeZone = increasingAttackLvl;
            }
        }

        // The checks below read state, frame and frameEvent as they stand after this call.
        player.applyState( player.nextState );

        // refill health from the reserve once it drops below a quarter
        if ( healReserve > 0 )
        {
            // maxHp >> 2 is a quarter of maximum, and the local holds the missing amount. Example:
            // maxHp 100 and hp 20 give 80 missing; a reserve of 50 raises hp to 70 and empties the
            // reserve, while a reserve of 90 fills hp to 100 and leaves 10.
            if ( player.hp < player.maxHp >> 2 )
            {
                final int maxHp = player.maxHp - player.hp;

                if ( maxHp > healReserve )
                {
                    player.hp += healReserve;
                    healReserve = 0;
                }
                else
                {
                    player.hp = player.maxHp;
                    healReserve -= maxHp;
                }

                // Settings are saved after every refill so the changed reserve is kept.
                saveSettings();
            }
        }

        // Player state 14 at frame 8 sets actionDepth 6; enemy attacks in updateEnemies set 20 and
        // 10.
        if ( player.state == 14 && player.frame == 8 )
        {
            actionDepth = 6;
        }

        if ( player.form == 1 && player.state == 8 && player.frame == 3 && !chargeFrozen )
        {
            // The floor applies before the refund, so a charge of 0 ends at 1 when the refund
            // condition holds. The condition groups as (bossMode && enemyAlive[10]) || confirming.
            if ( --dashCharge < 0 )
            {
                dashCharge = 0;
            }

            if ( bossMode && enemyAlive[10] || confirming )
            {
                dashCharge++;
            }
        }

        // Frame events 6 and 7 release a throw. projectileIndex[form][event] picks a row of
        // projectileData, column 9 of that row starts the new mover at the saved launch point, and
        // the player returns to form 0.
        if ( player.frameEvent == 6 || player.frameEvent == 7 )
        {
            int throwType = -1;

            throwType = ( int ) GameData.projectileIndex[player.form][player.frameEvent];

            if ( throwType != -1 )
            {
                itemList.addElement( new Mover() );

                ( ( Mover ) itemList.elementAt( itemList.size() - 1 ) ).start( ( int ) GameData.projectileData[throwType][9], 0, player.savedX, player.savedY, player.launchDir, 0 );

                player.form = 0;
            }
        }

        // Event 12 acts on the mover named by shield when shield is a valid index, and otherwise
        // spawns one when shield is -2.
        if ( player.frameEvent == 12 && player.state != 12 )
        {
            if ( ( player.shield > -1 ) && player.shield < itemList.size() )
            {
                // In a ground state, and unless in form 1, the form fields are reset instead of
                // the mover being used.
                if ( contains( player.state, groundStates ) )
                {
                    if ( player.form != 1 )
                    {
                        player.form = 0;
                        player.formAlt = 0;
                        player.prevForm = 1;
                    }
                }
                else
                {
                    // A type 4 mover is consumed to heal two fifths of maxHp, computed as maxHp /
                    // 5 * 2 in integer math (maxHp 53 heals 20) and capped at maxHp.
                    if ( ( ( Mover ) itemList.elementAt( player.shield ) ).type == 4 )
                    {
                        ( ( Mover ) itemList.elementAt( player.shield ) ).alive = false;
                        player.hp += ( player.maxHp / 5 * 2 );
                        player.hp = ( player.hp > player.maxHp ) ? player.maxHp : player.hp;
                        queueAction( 14 );
                    }
                    else
                    {
                        // Any other mover is restarted as the projectile for swapForm and this
                        // event, or killed if that form has none.
                        int shieldType = -1;

                        shieldType = ( int ) GameData.projectileIndex[player.swapForm][player.frameEvent];

                        if ( shieldType != -1 )
                        {
                            ( ( Mover ) itemList.elementAt( player.shield ) ).start( ( int ) GameData.projectileData[shieldType][9], 0, player.savedX, player.savedY, player.launchDir, 0 );
                        }
                        else
                        {
                            ( ( Mover ) itemList.elementAt( player.shield ) ).alive = false;
                        }
                    }
                }

                // Every path through a valid index releases the hold.
                player.shield = -1;
            }
            else if ( player.shield == -2 )
            {
                // A spawn request creates the mover only if swapForm has a projectile for this
                // event, then stores its index so the next event 12 finds it.
                int shieldType = -1;

                shieldType = ( int ) GameData.projectileIndex[player.swapForm][player.frameEvent];

                if ( shieldType != -1 )
                {
                    itemList.addElement( new Mover() );

                    ( ( Mover ) itemList.elementAt( itemList.size() - 1 ) ).start( ( int ) GameData.projectileData[shieldType][9], 0, player.savedX, player.savedY, player.launchDir, 0 );

                    player.shield = ( byte ) ( itemList.size() - 1 );
                }
            }
        }

        // Condition 8 counts frame 2 while the player is in the state stored in bonusLevels[8],
        // and raises pendingAction4 to 2 at keyTimers[8].
        if ( bossMode && enemyAlive[8] && bonusLevels[8] == player.state )
        {
            if ( player.frame == 2 )
            {
                keyCount++;

                if ( keyCount >= keyTimers[8] )
                {
                    pendingAction4 = 2;
                }
            }
        }
    }

    /**
     * Applies each enemy's queued state, spawns projectiles on throw events using the enemy's
     * facing, switches the thrower to GameData.formAfterThrow, raises actionDepth on kind 5 attack
     * frames, and turns idle ground enemies toward the player.
     */
    private void updateEnemies()
    {
        if ( enemies == null )
        {
            return;
        }

        for ( int p = 0; p < enemies.length; p++ )
        {
            ( enemies[p] ).applyState( ( enemies[p] ).nextState );

            if ( ( enemies[p] ).frameEvent == 6
                || ( enemies[p] ).frameEvent == 7 )
            {
                int throwType = -1;

                throwType = ( int ) GameData.projectileIndex[( enemies[p] ).form][( enemies[p] ).frameEvent];

                if ( throwType != -1 )
                {
                    itemList.addElement( new Mover() );

                    ( ( Mover ) itemList.elementAt( itemList.size() - 1 ) ).start( ( int ) GameData.projectileData[throwType][9], 0, ( enemies[p] ).savedX, ( enemies[p] ).savedY, ( enemies[p] ).facing, 0 );

                    ( enemies[p] ).form = GameData.formAfterThrow[( enemies[p] ).form];
                }
            }

            if ( ( enemies[p] ).kind == 5 && ( enemies[p] ).state == 9 && ( enemies[p] ).frame == 13 )
            {
                // Effect 13 is placed 68 pixels ahead of the enemy (plus for facing 0, minus for
                // facing 1) and 9 below it.
                effectPool[findIdleUnit()].start( 13, 0, ( enemies[p] ).facing == 0 ? ( enemies[p] ).x + 68 : ( enemies[p] ).x - 68, ( enemies[p] ).y + 9, 1, 0, 3 );
                actionDepth = 20;
            }

            if ( ( enemies[p] ).kind == 5 && ( enemies[p] ).state == 8 && ( enemies[p] ).frame == 3 )
            {
                actionDepth = 10;
            }

            // idle ground enemies turn toward the player
            if ( ( enemies[p] ).frame == 0 )
            {
                if ( contains( ( enemies[p] ).state, groundStates ) )
                {
                    // A player inside the enemy's horizontal box leaves facing unchanged; to its
                    // left gives facing 1, to its right facing 0.
                    if ( ( enemies[p] ).boxLeft > player.x )
                    {
                        ( enemies[p] ).facing = 1;
                    }
                    else if ( ( enemies[p] ).boxRight < player.x )
                    {
                        ( enemies[p] ).facing = 0;
                    }
                }
            }
        }
    }

    /**
     * Puts the player on the middle of one side of exit grabId2 in zone grabId, using columns 1 to
     * 4 as left, top, right and bottom and column 8 as the side. Example: side 0 with x 0..16 and
     * y 100..160 gives x 0, y 130, contactSides 2, facing 0.
     */
    private void placePlayer( int grabId, int grabId2 )
    {
        // Each side sets a contactSides bit different from the one checkTriggers requires for an
        // exit on that same side, so arriving does not satisfy that exit's push test.
        switch ( GameData.stageExits[grabId][grabId2][8] )
        {
            case 0:
                player.x = ( int ) GameData.stageExits[grabId][grabId2][1];
                player.y = ( int ) GameData.stageExits[grabId][grabId2][2] + ( ( int ) GameData.stageExits[grabId][grabId2][4] - ( int ) GameData.stageExits[grabId][grabId2][2] ) / 2;
                player.contactSides = 2;
                player.facing = 0;

                break;

            case 1:
                player.x = ( int ) GameData.stageExits[grabId][grabId2][1] + ( ( int ) GameData.stageExits[grabId][grabId2][3] - ( int ) GameData.stageExits[grabId][grabId2][1] ) / 2;
                player.y = ( int ) GameData.stageExits[grabId][grabId2][2];
                player.contactSides = 8;

                break;

            case 2:
                player.x = ( int ) GameData.stageExits[grabId][grabId2][3];
                player.y = ( int ) GameData.stageExits[grabId][grabId2][2] + ( ( int ) GameData.stageExits[grabId][grabId2][4] - ( int ) GameData.stageExits[grabId][grabId2][2] ) / 2;
                player.contactSides = 1;
                player.facing = 1;

                break;

            case 3:
                player.x = ( int ) GameData.stageExits[grabId][grabId2][1] + ( ( int ) GameData.stageExits[grabId][grabId2][3] - ( int ) GameData.stageExits[grabId][grabId2][1] ) / 2;
                player.y = ( int ) GameData.stageExits[grabId][grabId2][4];
                player.contactSides = 4;

                break;

            default:
                break;
        }
    }

    /**
     * False while any visible enemy still has a positive dyingTimer; no enemies counts as idle.
     */
    public boolean enemiesIdle()
    {
        if ( enemies == null )
        {
            return true;
        }

        for ( int l = 0; l < enemies.length; l++ )
        {
            if ( ( enemies[l] ).dyingTimer > 0 && ( enemies[l] ).visible )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * When active, decides whether exits may be taken, scans the current stage's exits and starts
     * the first one the player pushes into, then clamps the player and bounded enemies through
     * drawPlayer.
     */
    private void checkTriggers()
    {
        if ( active )
        {
            // Exits are blocked while a boss fight has locked them, while blockTimer runs, or once
            // the player has no hp; stage 0 also blocks them while confirming.
            if ( ( bossMode && exitsLocked ) || blockTimer > 0 || player.hp <= 0 )
            {
                autoSave = false;
            }
            else
            {
                autoSave = true;
            }

            if ( stageIndex == 0 && confirming )
            {
                autoSave = false;
            }

            if ( autoSave && player.state == 1 )
            {
                for ( int area = 0; area < GameData.stageExits[stageIndex].length; area++ )
                {
                    // Rows whose column 5 is below -1 are skipped entirely.
                    if ( GameData.stageExits[stageIndex][area][5] >= -1 )
                    {
                        // the exit is only taken when the player pushes against its side
                        switch ( GameData.stageExits[stageIndex][area][8] )
                        {
                            // In this switch, continue moves to the next exit and break falls
                            // through to the overlap test; side 1 also needs climbState 4 while
                            // climbing, and an unknown side has no push requirement.
                            case 0:
                                if ( ( player.contactSides & 1 ) == 1 )
                                {
                                    break;
                                }

                                continue;

                            case 1:
                                if ( climbing && climbState != 4 || ( player.contactSides & 4 ) != 4 )
                                {
                                    continue;
                                }
                                else
                                {
                                    break;
                                }

                            case 2:
                                if ( ( player.contactSides & 2 ) == 2 )
                                {
                                    break;
                                }

                                continue;

                            case 3:
                                if ( ( player.contactSides & 8 ) == 8 )
                                {
                                    break;
                                }

                                continue;

                            default:
                                break;
                        }

                        if ( rectsOverlap( player.boxLeft, player.boxTop, player.boxRight, player.boxBottom, ( int ) GameData.stageExits[stageIndex][area][1], ( int ) GameData.stageExits[stageIndex][area][2], ( int ) GameData.stageExits[stageIndex][area][3], ( int ) GameData.stageExits[stageIndex][area][4] ) )
                        {
                            // Column 6 is the target zone and column 5 the entry index there; both
                            // -1 mean a special exit whose code in column 7 picks setMode or
                            // resetGame.
                            short zoneP = GameData.stageExits[stageIndex][area][6];
                            short dependsOn = GameData.stageExits[stageIndex][area][5];

                            if ( zoneP == -1 && dependsOn == -1 )
                            {
                                switch ( GameData.stageExits[stageIndex][area][7] )
                                {
                                    case 21:
                                        setMode( 0 );

                                        break;

                                    case 24:
                                        resetGame();

                                        break;

                                    case 25:
                                        setMode( 1 );

                                        break;

                                    case 26:
                                        setMode( 2 );

                                        break;

                                    default:
                                        break;
                                }

                                return;
                            }

                            // Chapter 1, stage 1 replaces the target with the event's first
                            // allowed zone and the entry from dealOrder, unless
                            // achievementCounts[4] is 2.
                            if ( stageIndex == 1 && chapter == 1 && achievementCounts[4] != 2 && eventId2 > 0 )
                            {
                                zoneP = stageRanges[eventId2 * 2];
                                dependsOn = ( short ) dealOrder[eventId2];
                            }

                            // An undiscovered destination stops the transfer and opens menu 85;
                            // achievementCounts[4] equal to 2 skips this check.
                            if ( !discovered[GameData.stageArea[zoneP]] && achievementCounts[4] != 2 )
                            {
                                animFrame = 85;
                                actionFlag = 0;
                                enterMenu();
                                return;
                            }

                            // Climbing out through the top opens menu 34 and stores the
                            // destination instead of moving; nothing happens while disabled.
                            if ( climbing && climbState == 4 && GameData.stageExits[stageIndex][area][8] == 1 )
                            {
                                if ( !disabled )
                                {
                                    animFrame = 34;
                                    enterMenu();
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                    savedOffset = area;
                                }
                            }
                            else if ( stageIndex == 0 )
                            {
                                // Any zero or negative bet opens menu 82 and keeps the destination
                                // for later; otherwise the player moves at once.
                                if ( bets[0] * bets[1] * bets[2] * bets[3] * bets[4] * bets[5] * bets[6] * bets[7] <= 0 )
                                {
                                    animFrame = 82;
                                    actionFlag = 1;
                                    enterMenu();
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                }
                                else
                                {
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                    placePlayer( fallbackScene, fallbackPhase );
                                    enterLevel( fallbackScene );
                                    beginFadeOut();
                                }
                            }
                            else if ( bossMode )
                            {
                                // In boss mode, event 7 allows zones 30 to 35, and other events
                                // allow the stageRanges pair; anything outside opens menu 83.
                                if ( eventId2 == 7 )
                                {
                                    if ( zoneP >= 30 && zoneP <= 35 )
                                    {
                                        placePlayer( zoneP, dependsOn );
                                        enterLevel( zoneP );
                                        beginFadeOut();
                                    }
                                    else
                                    {
                                        animFrame = 83;
                                        actionFlag = 1;
                                        enterMenu();
                                        fallbackScene = zoneP;
                                        fallbackPhase = dependsOn;
                                    }
                                }
                                else if ( zoneP >= stageRanges[eventId2 * 2] && zoneP <= stageRanges[eventId2 * 2 + 1] )
                                {
                                    placePlayer( zoneP, dependsOn );
                                    enterLevel( zoneP );
                                    beginFadeOut();
                                }
                                else
                                {
                                    animFrame = 83;
                                    actionFlag = 1;
                                    enterMenu();
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                }
                            }
                            else
                            {
                                // Only this ordinary path records the return position before
                                // moving.
                                returnZone = stageIndex;
                                returnX = player.x;
                                returnY = player.y;
                                placePlayer( zoneP, dependsOn );
                                enterLevel( zoneP );
                                beginFadeOut();
                            }

                            // Returning after the first exit also skips the clamping below for
                            // this frame.
                            return;
                        }
                    }
                }
            }

            // Chapter 1 stages above 1 with no event call setState(4) on every active pass.
            if ( stageIndex > 1 && chapter == 1 && eventId2 == -1 && achievementCounts[4] != 2 )
            {
                setState( 4 );
            }
        }

        // The player is not clamped in state 14, and enemies only when bounded.
        if ( player != null && player.state != 14 )
        {
            drawPlayer( player );
        }

        if ( enemies == null )
        {
            return;
        }

        for ( int m = 0; m < enemies.length; m++ )
        {
            if ( enemies[m].bounded )
            {
                drawPlayer( enemies[m] );
            }
        }
    }

    /**
     * Despite its name, this only moves the actor: it clamps the position to the area rectangle
     * and then pushes it out of solid, alive movers.
     */
    private void drawPlayer( Player playerP )
    {
        // map limiting
        if ( playerP.x < areaLeft )
        {
            playerP.x = areaLeft;
        }

        if ( playerP.y < areaTop )
        {
            playerP.y = areaTop;
        }

        if ( playerP.x > areaRight )
        {
            playerP.x = areaRight;
        }

        if ( playerP.y > areaBottom )
        {
            playerP.y = areaBottom;
        }

        // push the actor out of solid movers
        for ( int movChecked = 0; movChecked < itemList.size(); movChecked++ )
        {
            Mover mov = ( Mover ) itemList.elementAt( movChecked );

            if ( ( mov.solid && mov.alive )
                && isInside( playerP.x, playerP.y, mov.left, mov.top, mov.right, mov.bottom ) ) // we have collision
            {
                // The move is reverted first, and the push then runs from the reverted position.
                playerP.revertMove();

                // Horizontal contact (sides 2 or 1) pushes in x, anything else in y. Example:
                // mover 100..140 and x 120 gives x 99, and the second test then leaves 99
                // unchanged.
                if ( playerP.contactSides == 2 || playerP.contactSides == 1 )
                {
                    if ( ( playerP.x < mov.left ) || ( ( playerP.x >= mov.left ) && ( playerP.x < mov.right ) ) )
                    {
                        playerP.x = mov.left - 1;
                    }

                    if ( ( playerP.x > mov.right ) || ( ( playerP.x <= mov.right ) && ( playerP.x > mov.left ) ) )
                    {
                        playerP.x = mov.right + 1;
                    }
                }
                else
                {
                    if ( ( playerP.y < mov.top ) || ( ( playerP.y >= mov.top ) && ( playerP.y < mov.bottom ) ) )
                    {
                        playerP.y = mov.top - 1;
                    }

                    if ( ( playerP.y > mov.bottom ) || ( ( playerP.y <= mov.bottom ) && ( playerP.y > mov.top ) ) )
                    {
                        playerP.y = mov.bottom + 1;
                    }
                }
            }
        }
    }

    /**
     * Contacts are resolved only when both the player and the enemy array exist.
     */
    private void checkCollisions()
    {
        if ( player == null || enemies == null )
        {
            return;
        }

        resolveEnemyContacts();
    }

    /**
     * Resolves contact between the player and each visible, hittable enemy: the enemy attack box,
     * the grab probe, face-to-face clashes, player hits and enemy hits. If anything connected, it
     * records focusIndex and rolls a drop.
     */
    private void resolveEnemyContacts()
    {
        // A running blockTimer or the disabled flag skips the whole frame, leaving the previous
        // flags in place.
        if ( blockTimer > 0 || disabled )
        {
            return;
        }

        // it marks that some hit landed this frame, and highestAttackLvl is the enemy chosen for
        // focus.
        int it = 0;
        pendingRespawn = false;
        blocking = false;
        cursorIndex = -1;
        int highestAttackLvl = -1;

        for ( int enemyId = 0; enemyId < enemies.length; enemyId++ )
        {
            if ( ( enemies[enemyId] ).visible
                && ( enemies[enemyId] ).hittable )
            {
                // A zero-width box means the enemy has no body this frame.
                if ( ( enemies[enemyId] ).boxLeft == ( enemies[enemyId] ).boxRight )
                {
                    continue;
                }

                // enemy attack box against the player body
                if ( !pendingRespawn )
                {
                    // The enemy box comes from bounds for its form and state, offset from its
                    // origin, with the columns chosen by facing.
                    if ( ( enemies[enemyId] ).hasAttackBox )
                    {
                        byte k = indexOf( ( enemies[enemyId] ).state );

                        pendingRespawn = rectsOverlap( player.boxLeft, player.boxTop, player.boxRight, player.boxBottom,
                            ( enemies[enemyId] ).x + ( ( enemies[enemyId] ).facing == 0 ? bounds[( enemies[enemyId] ).form][k][0] : bounds[( enemies[enemyId] ).form][k][4] ),
                            ( enemies[enemyId] ).y + bounds[( enemies[enemyId] ).form][k][1],
                            ( enemies[enemyId] ).x + ( ( enemies[enemyId] ).facing == 0 ? bounds[( enemies[enemyId] ).form][k][2] : bounds[( enemies[enemyId] ).form][k][5] ),
                            ( enemies[enemyId] ).y + bounds[( enemies[enemyId] ).form][k][3] );
                    }
                    else
                    {
                        pendingRespawn = false;
                    }
                }

                if ( !blocking )
                {
                    if ( ( enemies[enemyId] ).grabbable
                        && ( enemies[enemyId] ).boxLeft != ( enemies[enemyId] ).boxRight )
                    {
                        // cursorIndex follows every grabbable enemy tested until one falls inside
                        // the probe, so it may name an enemy outside the probe.
                        blocking = isInside( ( enemies[enemyId] ).x, ( enemies[enemyId] ).y, player.x + ( player.facing == 0 ? 0 : -40 ), player.y - 8, player.x + ( player.facing == 0 ? 40 : 0 ), player.y + 10 );
                        cursorIndex = enemyId;
                    }
                    else
                    {
                        blocking = false;
                    }
                }

                // both sides hit each other face to face
                if ( player.state != 11 && spritesCollide( player, enemies[enemyId] )
                    && spritesCollide( enemies[enemyId], player )
                    && ( enemies[enemyId] ).facing == ( player.facing + 1 ) % 2
                    && ( enemies[enemyId] ).guard != 4
                    && delay < 0 )
                {
                    // Focus goes to the enemy with the lowest or equal formPriority, so a later
                    // enemy wins a tie.
                    if ( highestAttackLvl == -1 || GameData.formPriority[enemies[highestAttackLvl].form] >= GameData.formPriority[enemies[enemyId].form] )
                    {
                        highestAttackLvl = enemyId;
                    }

                    ( enemies[enemyId] ).hitType = 9;
                    ( enemies[enemyId] ).hp -= player.attack / 2;
                    // A clash knocks the player into state 4, and each side takes a reduced share
                    // of the other's attack: half the player's attack and a third of the enemy's.
                    player.nextState = 4;
                    player.applyState( player.nextState );
                    player.hp -= ( enemies[enemyId] ).attack / 3;
                    it = 1;

                    showHudItem( player.form, player.state, 6, ( enemies[enemyId] ).x, ( enemies[enemyId] ).y, ( enemies[enemyId] ).facing );
                    showHudItem( ( enemies[enemyId] ).form, ( enemies[enemyId] ).state, 6, player.x, player.y, player.facing );

                    if ( bossMode && enemyAlive[3] )
                    {
                        pendingAction4 = 3;
                    }
                }
                else
                {
                    // the player hit the enemy
                    if ( spritesCollide( player, enemies[enemyId] ) && ( enemies[enemyId] ).guard != 4 )
                    {
                        // A clean player hit uses the hit type from get(form, state), sets
                        // hitTimer 20 and deals full attack; a surviving enemy struck with type 18
                        // is forced into state 14.
                        it = 1;
                        ( enemies[enemyId] ).hitType = get( player.form, player.state );
                        ( enemies[enemyId] ).hitTimer = 20;

                        if ( highestAttackLvl == -1 || GameData.formPriority[enemies[highestAttackLvl].form] >= GameData.formPriority[enemies[enemyId].form] )
                        {
                            highestAttackLvl = enemyId;
                        }

                        ( enemies[enemyId] ).hp -= player.attack;

                        if ( ( enemies[enemyId] ).hitType == 18 && ( enemies[enemyId] ).hp > 0 )
                        {
                            ( enemies[enemyId] ).nextState = 14;
                            ( enemies[enemyId] ).applyState( ( enemies[enemyId] ).nextState );
                        }

                        // Hit type 10 shows HUD variant 6, and other types show 4.
                        showHudItem( player.form, player.state, ( enemies[enemyId] ).hitType == 10 ? 6 : 4, ( enemies[enemyId] ).x, ( enemies[enemyId] ).y, ( enemies[enemyId] ).facing );

                        // Boss checks run when this hit leaves the enemy at 0 hp or below.
                        if ( bossMode && ( enemies[enemyId] ).hp <= 0 )
                        {
                            // Condition 2 returns at once, which skips the remaining enemies and
                            // the drop roll.
                            if ( enemyAlive[2] && bonusLevels[2] != player.form )
                            {
                                pendingAction4 = 3;

                                return;
                            }

                            // Because of short-circuiting, keyCount only advances when the flag
                            // and match before it hold.
                            if ( enemyAlive[5] && bonusLevels[5] == ( enemies[enemyId] ).kind && ++keyCount >= keyTimers[5] )
                            {
                                pendingAction4 = 2;
                            }

                            if ( enemyAlive[4] && bonusLevels[4] == player.state && ++keyCount >= keyTimers[4] )
                            {
                                pendingAction4 = 2;
                            }

                            if ( enemyAlive[14] && ++keyCount >= keyTimers[14] )
                            {
                                pendingAction4 = 2;
                            }

                            if ( enemyAlive[9] && bonusLevels[9] == ( enemies[enemyId] ).form )
                            {
                                pendingAction4 = 3;
                            }

                            if ( enemyAlive[16] )
                            {
                                pendingAction4 = 3;
                            }
                        }
                    }

                    // the enemy hit the player
                    if ( spritesCollide( enemies[enemyId], player ) && delay < 0 && player.state != 11 )
                    {
                        // In this branch focus goes to the enemy with the lower kind, with ties
                        // kept.
                        if ( highestAttackLvl == -1 || enemies[highestAttackLvl].kind > ( enemies[enemyId] ).kind )
                        {
                            highestAttackLvl = enemyId;
                        }

                        // The reaction row is indexed by state - 8, so an enemy attacking here
                        // must be in state 8 or above.
                        player.nextState = GameData.hitReactions[( enemies[enemyId] ).form][( enemies[enemyId] ).state - 8];

                        // every third hit in a row knocks the player down
                        comboCount++;

                        // Example: hits one and two raise comboCount to 1 and 2, and the third
                        // makes 3, which resets it to 0 and forces state 6.
                        if ( comboCount > 2 )
                        {
                            comboCount = 0;
                            player.nextState = 6;
                        }

                        player.applyState( player.nextState );
                        // The player is turned to face the attacker: facing 0 becomes 1 and 1
                        // becomes 0.
                        player.facing = ( byte ) ( ( ( enemies[enemyId] ).facing + 1 ) % 2 );
                        player.hp -= ( enemies[enemyId] ).attack;

                        if ( !contains( player.state, airStates ) )
                        {
                            pendingAction2 = -1;
                        }

                        showHudItem( ( enemies[enemyId] ).form, ( enemies[enemyId] ).state, player.nextState, player.x, player.y, player.facing );

                        if ( bossMode && enemyAlive[3] )
                        {
                            pendingAction4 = 3;
                        }
                    }
                }
            }
        }

        // The drop roll runs once per frame no matter how many hits landed.
        if ( it != 0 )
        {
            this.focusIndex = highestAttackLvl;

            // random drop
            if ( nextRandom() % 100 < GameData.dropChance[moodStep] )
            {
                // Example: form 2 uses pair 4 and 5, and with counters[4] equal to 1 the cap is
                // dropLimits[12]; state 14 switches to pair 12 and 13 but keeps the form-based cap
                // index.
                int indexAdd = player.form * 2;

                if ( player.state == 14 )
                {
                    indexAdd = 12;
                }

                if ( counters[indexAdd + 1] < GameData.dropLimits[player.form * 5 + counters[indexAdd] + 1] )
                {
                    counters[indexAdd + 1]++;

                    // The pair at 12 shows effect 14 at dropEffectPos 0 and 1, and the form pairs
                    // at dropEffectPos 2 and 3.
                    if ( indexAdd == 12 )
                    {
                        effectPool[findIdleUnit()].start( 14, 0, GameData.dropEffectPos[0], GameData.dropEffectPos[1], 1, 0, 4 );
                    }
                    else
                    {
                        effectPool[findIdleUnit()].start( 14, 0, GameData.dropEffectPos[2], GameData.dropEffectPos[3], 1, 0, 4 );
                    }
                }
            }
        }
    }

    /**
     * Player recovery runs before the enemy countdowns.
     */
    private void updateAll()
    {
        tickRecovery();
        updateEnemyTimers();
    }

    /**
     * A dyingTimer below its maximum means the countdown is running: each call decrements it and
     * forces nextState 2.
     */
    private void tickRecovery()
    {
        if ( player == null )
        {
            return;
        }

        if ( ( int ) player.dyingTimer < ( int ) player.dyingTimerMax )
        {
            player.dyingTimer--;
            player.nextState = 2;

            // At the end of the countdown, setState(0) is called only when no heal reserve
            // remains.
            if ( player.dyingTimer <= 0 && healReserve <= 0 )
            {
                setState( 0 );
            }
        }
    }

    /**
     * In boss mode, leaves the fight: the player is reset while keeping form and prevForm, stats
     * and maxHp are recalculated, the event's stage is loaded and the boss flags are cleared. The
     * screen change and queue clear happen in every case.
     */
    private void dealCards()
    {
        if ( bossMode )
        {
            pendingAction4 = 3;

            form = player.form;
            prevForm = player.prevForm;

            player.reset( 0, 0, 0 );

            player.form = ( byte ) form;
            player.prevForm = ( byte ) prevForm;

            recalcStats();
            player.maxHp = ( int ) attackStats[0];

            setLoopMode( chapter == 1 );
            loadStage( eventId2 );
            // Example: eventId2 9 in chapter 2 gives 1 + 2 + 8 = 11.
            stepCount = ( byte ) ( 1 + eventId2 % 7 + 8 * ( chapter - 1 ) );

            eventId2 = -1;

            bossMode = false;
            queueAction( 6 );
            endRound2();
            blockTimer = 0;
        }

        changeScreen( 10, 2 );
        clearActionQueue();
    }

    /**
     * Counts down every dying enemy, makes it blink, may open a message menu, and grants rewards
     * when the count reaches zero.
     */
    private void updateEnemyTimers()
    {
        if ( enemies == null )
        {
            return;
        }

        for ( int k = 0; k < enemies.length; k++ )
        {
            // States 6 and 7 pause the countdown; any other state except 2 and 3 is replaced by 2.
            if ( ( enemies[k] ).dyingTimer < ( enemies[k] ).dyingTimerMax && ( enemies[k] ).state != 7 && ( enemies[k] ).state != 6 )
            {
                if ( ( enemies[k] ).state != 2 && ( enemies[k] ).state != 3 )
                {
                    ( enemies[k] ).nextState = ( enemies[k] ).state == 6 ? 3 : 2;
                }

                ( enemies[k] ).applyState( ( enemies[k] ).nextState );
                ( enemies[k] ).dyingTimer--;

                // Three ticks into the countdown, and only if actionReady, the message row at
                // animFrame opens a menu when its column 3 matches the enemy kind and column 2 is
                // 1.
                if ( ( enemies[k] ).dyingTimer == ( ( enemies[k] ).dyingTimerMax - 3 ) && actionReady )
                {
                    int tempey = animFrame;

                    // The range test keeps animFrame values such as 85 or 34 from indexing past
                    // the message table.
                    if ( tempey >= 0 && tempey < GameData.messages.length )
                    {
                        if ( GameData.messages[tempey][3] == ( enemies[k] ).kind )
                        {
                            if ( GameData.messages[tempey][2] == 1 )
                            {
                                enterMenu();
                            }
                        }
                    }
                }

                // blink while dying
                if ( ( enemies[k] ).dyingTimer > 8 )
                {
                    ( enemies[k] ).visible = ( ( enemies[k] ).dyingTimer / 4 ) % 2 == 0;
                }
                else if ( ( enemies[k] ).dyingTimer > 0 )
                {
                    ( enemies[k] ).visible = ( ( enemies[k] ).dyingTimer / 2 ) % 2 == 0;
                }

                // Blinking toggles every 4 ticks above 8 and every 2 ticks below that: 12/4 is 3
                // (hidden), 8/2 is 4 (shown).
                if ( ( enemies[k] ).dyingTimer == 0 )
                {
                    ( enemies[k] ).visible = false;
                    // The timer keeps falling after zero, so it passes zero once per countdown and
                    // the rewards are granted once.
                    score += defenseStats[( enemies[k] ).kind];
                    addTimedEffect( defenseStats[( enemies[k] ).kind] );
                    experience += itemBonuses[( enemies[k] ).kind];
                    actionCount += GameData.killValues[( enemies[k] ).kind];
                    // moodStep is recalculated after each kill and picks the dropChance row used
                    // by the drop roll.
                    moodStep = ( byte ) getLevelIndex();

                    // The drop slot is moved only once allSettled holds and isSlotFree accepts it.
                    if ( allSettled && isSlotFree( ( enemies[k] ).dropSlot ) )
                    {
                        moveByType( ( enemies[k] ).dropSlot );
                    }
                }

                // Focus is released on any tick of the focused enemy's countdown, not only at
                // zero.
                if ( k == this.focusIndex )
                {
                    this.focusIndex = -1;
                }
            }
        }
    }
}
